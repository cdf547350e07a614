/*
 * Carries the engine HPO object into scripts. The public instance field, hidden from
 * autocompletion, is the only access.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-side handle of the engine's HPO.
 */
@ClassCategory(cat = {"Rendering"})
public class HPO {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ComponentsV2.HPOP.Utils.HPO instance;

    @IgnoreAutoComplete
    public HPO(com.valrerix.enginestable.Engines.Engine.ComponentsV2.HPOP.Utils.HPO instance) {
        this.instance = instance;
    }
}
