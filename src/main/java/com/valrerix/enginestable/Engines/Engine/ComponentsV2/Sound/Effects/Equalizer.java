/*
 * Stores one level per equalizer band as a float from -1 to 1 and scales each into the device's
 * band level range on every update call. The first update creates an Android Equalizer on the
 * MediaPlayer's audio session, attaches it as an auxiliary effect at full send level and enables
 * it. Each update then reads the device band count, makes sure bands is long enough, and writes
 * every band. The inspector offers one slider per stored band, so it shows none until bands
 * exists.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Sound.Effects;

import JAVARuntime.EqualizerEffect;

import android.content.Context;
import android.media.MediaPlayer;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Sound.SoundPlayer;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Engines.Utils.Variable;

import java.util.LinkedList;
import java.util.List;

// An audio effect which can be applied on an AudioTrack and MediaPlayer instance to adjust the gain value (gain is measured in millibels, each value is equal to one hundredth of a decibel) for each equalizer band
@SuppressWarnings("WeakerAccess")
public class Equalizer extends AudioEffect {
    public static final String SERIALIZED_NAME = "Equalizer";
    private transient android.media.audiofx.Equalizer effect;
    private transient android.media.audiofx.Equalizer inspectorEffect;
    /**
     * Band count read from the device effect on each update; it bounds the loop that writes the
     * bands.
     */
    private int numberFrequencyBands;
    public Equalizer() {
        super(SERIALIZED_NAME);
    }

    @Override
    public void setUp(SoundPlayer soundPlayer, MediaPlayer mediaPlayer, Context context) {
        super.setUp(soundPlayer, mediaPlayer, context);
    }

    @Override
    public void update(SoundPlayer soundPlayer, MediaPlayer mediaPlayer, Context context) {
        super.update(soundPlayer, mediaPlayer, context);

        if (effect == null) {
            effect = new android.media.audiofx.Equalizer(1, mediaPlayer.getAudioSessionId());
            mediaPlayer.attachAuxEffect(effect.getId());
            mediaPlayer.setAuxEffectSendLevel(1.0f);
            effect.setEnabled(true);
        }

        // update equalizer settings here at runtime
        if (effect != null) {
            numberFrequencyBands = effect.getNumberOfBands();
            // A null or shorter array is replaced with a zeroed one of the device's length, which
            // drops earlier values. A longer array is kept, and only its first
            // numberFrequencyBands entries are written.
            if(bands == null || bands.length < numberFrequencyBands)
                bands = new float[numberFrequencyBands];

            for (int i = 0; i < numberFrequencyBands; i++)
                setBand(i, bands[i]);
        }
    }

    /**
     * Multiplies v by the top of the device range, then bounds the result by minEQ and maxEQ. With
     * a range of -1500..1500 millibels, v 0.5 gives 750, v -1 gives -1500 and v 2 is held at 1500.
     * The cast to short drops any fraction.
     */
    private void setBand(int band, float v) {
        short minEQ = effect.getBandLevelRange()[0];
        float maxEQ = effect.getBandLevelRange()[1];

        float setEQ = Mathf.clamp(minEQ, (v * maxEQ), maxEQ);
        effect.setBandLevel((short) band , (short) setEQ );
    }

    /**
     * Saved level per band, from -1 to 1. It stays null until loaded from JSON or first filled by
     * update.
     */
    @Expose
    public float[] bands;

    public List<InsEntry> getInspectorEntries(Context context) {
        List<InsEntry> ins = new LinkedList<>();

        // One slider per band, -1 to 1 as setBand scales them. The bands are known once the
        // device effect has been read.
        if (bands != null) {
            for (int b = 0; b < bands.length; b++) {
                // Copies the loop index so the anonymous callbacks can capture it, since they need
                // an effectively final variable.
                final int band = b;
                ins.add(new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable i) {
                        if (i != null) {
                            // Only changes the array; the device effect receives the value on the
                            // next update.
                            bands[band] = i.float_value;
                        }
                    }

                    @Override
                    public Variable get() {
                        return new Variable("", "" + bands[band]);
                    }
                }, "Band " + band, InsEntry.Type.SLFloatSlider, -1, 1, 0));
            }
        }
        return ins;
    }

    EqualizerEffect run;

    @Override
    public EqualizerEffect toJAVARuntime() {
        if (run == null)
            run = new EqualizerEffect(this);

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
