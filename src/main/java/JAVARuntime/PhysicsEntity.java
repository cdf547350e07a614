/*
 * Gives scripts read access to the physics controller held in physicsController; isEnabled and
 * getTypeName call Thread.requestEngineThread and then query it.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-side wrapper of an object's physics controller; the body types extend it.
 */
@ClassCategory(cat = "Physics")
public class PhysicsEntity {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.PhysicsController physicsController;

    @IgnoreAutoComplete
    public PhysicsEntity(com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.PhysicsController physicsController) {
        this.physicsController = physicsController;
    }

    public boolean isEnabled() {
        Thread.requestEngineThread();
        return physicsController.isEnabled();
    }

    public String getTypeName() {
        Thread.requestEngineThread();
        // Reports the name() of the controller's type as a String rather than handing back the
        // engine type itself.
        return physicsController.getType().name();
    }
}
