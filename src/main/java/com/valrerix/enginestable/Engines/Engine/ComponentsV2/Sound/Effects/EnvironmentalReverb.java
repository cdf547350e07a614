/*
 * Reverb effect that creates an Android PresetReverb, set to the plate preset, when setUp runs. It
 * attaches that reverb to the MediaPlayer's audio session as an auxiliary effect at full send
 * level. Unlike the other effects, it does its work in setUp, and update adds nothing beyond the
 * base hook. Three saved settings (diffusion, density and reverb delay) each start at 0.5 and are
 * shown as inspector sliders from 0 to 1.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Sound.Effects;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.audiofx.PresetReverb;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Sound.SoundPlayer;
import com.valrerix.enginestable.Engines.Utils.Variable;

import java.util.LinkedList;
import java.util.List;

// An auxiliary audio effect which can be applied on a MediaPlayer or some AudioTrack and SoundPool instances to simulate the reverberation effect of a given environment
@SuppressWarnings("WeakerAccess")
public class EnvironmentalReverb extends AudioEffect {
    public static final String SERIALIZED_NAME = "EnvironmentalReverb";
    /**
     * Transient and null until setUp runs. The null check there stops repeated setUp calls from
     * creating and attaching a second reverb.
     */
    private transient PresetReverb effect;

    public EnvironmentalReverb() {
        super(SERIALIZED_NAME);
    }

    @Override
    public void setUp(SoundPlayer soundPlayer, MediaPlayer mediaPlayer, Context context) {
        super.setUp(soundPlayer, mediaPlayer, context);

        if (effect == null) {
            // Priority 1 and the player's session id bind the reverb to this player's audio. The
            // session must exist, so mediaPlayer must not be null here.
            effect = new PresetReverb(1, mediaPlayer.getAudioSessionId());
            effect.setPreset(PresetReverb.PRESET_PLATE);

            // Attaches first, then sets the send level to 1.0 so the player's full output feeds
            // the reverb, then enables it.
            mediaPlayer.attachAuxEffect(effect.getId());
            mediaPlayer.setAuxEffectSendLevel(1.0f);
            effect.setEnabled(true);
        }
    }

    @Override
    public void update(SoundPlayer soundPlayer, MediaPlayer mediaPlayer, Context context) {
        super.update(soundPlayer, mediaPlayer, context);
    }

    @Expose
    public float diffusion = 0.5f;

    @Expose
    public float density = 0.5f;

    @Expose
    public float reverbDelay = 0.5f;

    public List<InsEntry> getInspectorEntries(Context context) {
        List<InsEntry> ins = new LinkedList<>();

        // Each entry pairs a setter, which ignores null, with a getter that returns the current
        // value as a string Variable.
        ins.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable i) {
                if (i != null) {
                    diffusion = i.float_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", "" + diffusion);
            }
        }, "Diffusion ", InsEntry.Type.SLFloatSlider, 0, 1, 0));

        ins.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable i) {
                if (i != null) {
                    density = i.float_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", "" + density);
            }
        }, "Density ", InsEntry.Type.SLFloatSlider, 0, 1, 0));

        ins.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable i) {
                if (i != null) {
                    reverbDelay = i.float_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", "" + reverbDelay);
            }
        }, "Reverb Delay ", InsEntry.Type.SLFloatSlider, 0, 1, 0));

        return ins;
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }
}
