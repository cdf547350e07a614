/*
 * Holds an engine LigthSettings object for scripts; it keeps that reference in instance and adds
 * no behaviour of its own.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-side handle of the engine's world light settings (LigthSettings).
 */
@ClassCategory(cat = {"Lights"})
public class LightSettings {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.World.Settings.LigthSettings instance;

    @IgnoreAutoComplete
    public LightSettings(com.valrerix.enginestable.Engines.Engine.World.Settings.LigthSettings instance) {
        this.instance = instance;
    }
}
