/*
 * Exposes an engine physics force field to scripts through the PhysicsEntity base. Every query
 * first calls Thread.requestEngineThread and then reads the wrapped field's collision state.
 * collisionCount and collisionAt both read the same getCollisions result, so iterate indices from
 * 0 to collisionCount() - 1.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "Physics")
public class ForceField extends PhysicsEntity {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.ForceField forceField;

    @IgnoreAutoComplete
    public ForceField(com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.ForceField forceField) {
        // The base class gets the same engine object, so the base and this wrapper share one force
        // field.
        super(forceField);
        this.forceField = forceField;
    }

    public ForceField() {
        this(new com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.ForceField());
    }

    public boolean isColliding() {
        Thread.requestEngineThread();
        return forceField.isColliding();
    }

    @MethodArgs(args = {"objectName"})
    public boolean colliderWith(String name) {
        Thread.requestEngineThread();
        return forceField.colliderWith(name);
    }

    public int collisionCount() {
        Thread.requestEngineThread();
        return forceField.getCollisions().size();
    }

    @MethodArgs(args = {"index"})
    public Collision collisionAt(int index) {
        Thread.requestEngineThread();
        // The index must fall within the current collision count. The engine collision is then
        // converted to its script-side Collision.
        return forceField.getCollisions().get(index).toJAVARuntime();
    }
}
