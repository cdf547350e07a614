/*
 * Boosts bass through a single setting, strength from 0 to 1, which an inspector slider edits and
 * each update call pushes to an Android BassBoost. The first update creates that effect from the
 * MediaPlayer's audio session, attaches it as an auxiliary effect at full send level and enables
 * it. Later updates only rewrite its strength.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Sound.Effects;

import JAVARuntime.BassBoostEffect;

import android.content.Context;
import android.media.MediaPlayer;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Sound.SoundPlayer;
import com.valrerix.enginestable.Engines.Utils.Variable;

import java.util.LinkedList;
import java.util.List;

// This effect can be used on an output mix and specific audio session or an audio stream to boost low frequencies of the sound
@SuppressWarnings("WeakerAccess")
public class BassBoost extends AudioEffect {
    public static final String SERIALIZED_NAME = "BassBoost";
    /**
     * Transient, so Java serialization skips it; it stays null until the first update.
     */
    private transient android.media.audiofx.BassBoost effect;
    public BassBoost() {
        super(SERIALIZED_NAME);
    }

    @Override
    public void setUp(SoundPlayer soundPlayer, MediaPlayer mediaPlayer, Context context) {
        super.setUp(soundPlayer, mediaPlayer, context);
    }

    @Override
    public void update(SoundPlayer soundPlayer, MediaPlayer mediaPlayer, Context context) {
        super.update(soundPlayer, mediaPlayer, context);

        // setUp does nothing here, so the effect is created in update. Creating it needs a live
        // MediaPlayer for its audio session id, so mediaPlayer must not be null on that first
        // call.
        if (effect == null) {
            effect = new android.media.audiofx.BassBoost(1, mediaPlayer.getAudioSessionId());
            mediaPlayer.attachAuxEffect(effect.getId());
            mediaPlayer.setAuxEffectSendLevel(1.0f);
            effect.setEnabled(true);
        }

        // Scales 0..1 to the 0..1000 range Android uses, so 0.5 becomes 500 and 1 becomes 1000.
        // When the device reports strength as unsupported, the call is skipped and the effect
        // keeps its default.
        if (effect != null && effect.getStrengthSupported()) {
            effect.setStrength((short) (strength * 1000));
        }
    }

    @Expose
    public float strength = 0.5f;

    public List<InsEntry> getInspectorEntries(Context context) {
        List<InsEntry> ins = new LinkedList<>();

        ins.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable i) {
                if (i != null) {
                    // A null value is ignored and the previous strength kept.
                    strength = i.float_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", "" + strength);
            }
        }, "Strength ", InsEntry.Type.SLFloatSlider, 0, 1, 0));

        return ins;
    }

    BassBoostEffect run;

    @Override
    public BassBoostEffect toJAVARuntime() {
        if (run == null)
            run = new BassBoostEffect(this);

        return run;
    }

    public static boolean allowMultiple() {
        return false;
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }
}
