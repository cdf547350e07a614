/*
 * Holds an engine ray in the public instance field and adds nothing else; the constructor stores
 * the given reference as is, so the wrapper aliases it.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-side handle of the engine's Ray.
 */
@ClassCategory(cat = {"Physics"})
public class Ray {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.Laser.Ray instance;

    @IgnoreAutoComplete
    public Ray(com.valrerix.enginestable.Engines.Engine.Laser.Ray instance) {
        this.instance = instance;
    }
}
