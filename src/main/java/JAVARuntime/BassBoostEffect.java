package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Sound.Effects.BassBoost;

/**
 * Script-facing view of a bass boost: strength runs from 0 (none) to 1 (full) and is applied on the
 * player's next update.
 */
@ClassCategory(cat = "Sound")
public class BassBoostEffect extends AudioEffect {
    @IgnoreAutoComplete
    public BassBoost bassBoost;

    @IgnoreAutoComplete
    public BassBoostEffect(BassBoost bassBoost) {
        super(bassBoost);
        this.bassBoost = bassBoost;
    }

    @HideGetSet
    public float getStrength() {
        return bassBoost.strength;
    }

    @HideGetSet
    @MethodArgs(args = "strength")
    public void setStrength(float strength) {
        bassBoost.strength = Math.clamp(strength, 0, 1);
    }
}
