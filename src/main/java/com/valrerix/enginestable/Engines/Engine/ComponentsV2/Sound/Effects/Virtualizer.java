/*
 * Creates a virtual surround effect through an Android Virtualizer, which the first update call
 * builds on the MediaPlayer's audio session. That call attaches it as an auxiliary effect at full
 * send level and enables it. Every update then sets its strength from a 0 to 1 value edited in the
 * inspector.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Sound.Effects;

import android.content.Context;
import android.media.MediaPlayer;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Sound.SoundPlayer;
import com.valrerix.enginestable.Engines.Utils.Variable;

import java.util.LinkedList;
import java.util.List;

// This effect can be used on an output mix and specific audio session or an audio stream to create virtual 3d audio effect when playing sound through stereo headhpones
@SuppressWarnings("WeakerAccess")
public class Virtualizer extends AudioEffect {
    public static final String SERIALIZED_NAME = "Virtualizer";
    /**
     * Transient and null until the first update creates it.
     */
    private transient android.media.audiofx.Virtualizer effect;
    public Virtualizer() {
        super(SERIALIZED_NAME);
    }

    @Override
    public void setUp(SoundPlayer soundPlayer, MediaPlayer mediaPlayer, Context context) {
        super.setUp(soundPlayer, mediaPlayer, context);
    }

    @Override
    public void update(SoundPlayer soundPlayer, MediaPlayer mediaPlayer, Context context) {
        super.update(soundPlayer, mediaPlayer, context);

        // Creation waits for update because setUp does nothing here; mediaPlayer must supply a
        // valid audio session.
        if (effect == null) {
            effect = new android.media.audiofx.Virtualizer(1, mediaPlayer.getAudioSessionId());
            mediaPlayer.attachAuxEffect(effect.getId());
            mediaPlayer.setAuxEffectSendLevel(1.0f);
            effect.setEnabled(true);
        }

        // Maps 0..1 to 0..1000, so 0.25 gives 250. The call is skipped when the device reports
        // strength as unsupported.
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
                    // A null value leaves strength unchanged.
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

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }
}
