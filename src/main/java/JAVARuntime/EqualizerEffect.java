package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Sound.Effects.Equalizer;

/**
 * Script-facing view of an equalizer: one factor per device band, -1 to 1 of the device's band
 * level range, applied on the player's next update. The band count is known once the effect ran.
 */
@ClassCategory(cat = "Sound")
public class EqualizerEffect extends AudioEffect {
    @IgnoreAutoComplete
    public Equalizer equalizer;

    @IgnoreAutoComplete
    public EqualizerEffect(Equalizer equalizer) {
        super(equalizer);
        this.equalizer = equalizer;
    }

    public int getBandCount() {
        return equalizer.bands != null ? equalizer.bands.length : 0;
    }

    @MethodArgs(args = "band")
    public float getBand(int band) {
        if (equalizer.bands == null || band < 0 || band >= equalizer.bands.length) return 0;
        return equalizer.bands[band];
    }

    /**
     * A band past the current count grows the list; the new bands start at 0.
     */
    @MethodArgs(args = {"band", "value"})
    public void setBand(int band, float value) {
        if (band < 0) return;
        if (equalizer.bands == null || band >= equalizer.bands.length) {
            float[] bands = new float[band + 1];
            if (equalizer.bands != null) System.arraycopy(equalizer.bands, 0, bands, 0, equalizer.bands.length);
            equalizer.bands = bands;
        }
        equalizer.bands[band] = Math.clamp(value, -1, 1);
    }
}
