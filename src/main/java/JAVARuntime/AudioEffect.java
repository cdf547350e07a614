package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-facing view of one effect on a sound player.
 */
@ClassCategory(cat = "Sound")
public class AudioEffect {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ComponentsV2.Sound.Effects.AudioEffect audioEffect;

    @IgnoreAutoComplete
    public AudioEffect(com.valrerix.enginestable.Engines.Engine.ComponentsV2.Sound.Effects.AudioEffect audioEffect) {
        this.audioEffect = audioEffect;
    }

    /**
     * The effect type, such as "BassBoost" or "Equalizer".
     */
    @HideGetSet
    public String getType() {
        return audioEffect.serialisedType;
    }

    @Override
    public String toString() {
        return audioEffect.getTittle();
    }
}
