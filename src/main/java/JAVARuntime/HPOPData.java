package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-side handle of the engine's HPOPFile (the data of an HPOP).
 */
@ClassCategory(cat = {"Rendering"})
public class HPOPData {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ComponentsV2.HPOP.Utils.HPOPFile instance;

    @IgnoreAutoComplete
    public HPOPData(com.valrerix.enginestable.Engines.Engine.ComponentsV2.HPOP.Utils.HPOPFile instance) {
        this.instance = instance;
    }
}
