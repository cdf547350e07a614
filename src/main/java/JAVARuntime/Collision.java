/*
 * Read-only script view of an engine collision record. Each reference getter returns null when its
 * engine field is null, so scripts must check the other object, its physics entity, the normal and
 * the contact point before use; the impulse is a plain float.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * One contact a body had during the last physics step.
 */
@ClassCategory(cat = "Physics")
public class Collision {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.Utils.Collision collision;

    @IgnoreAutoComplete
    public Collision(com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.Utils.Collision collision) {
        this.collision = collision;
    }

    public SpatialObject getOther() {
        Thread.requestEngineThread();
        return collision.other == null ? null : collision.other.toJAVARuntime();
    }

    public PhysicsEntity getOtherPhysicsEntity() {
        Thread.requestEngineThread();
        // The other side's physics controller wrapped as a PhysicsEntity; null when the contact
        // has none.
        return collision.otherPhysicsController == null ? null : collision.otherPhysicsController.toJAVARuntime();
    }

    public Vector3 getNormal() {
        Thread.requestEngineThread();
        return collision.normal == null ? null : collision.normal.toJAVARuntime();
    }

    public Vector3 getContactPoint() {
        Thread.requestEngineThread();
        return collision.contactPoint == null ? null : collision.contactPoint.toJAVARuntime();
    }

    public float getAppliedImpulse() {
        Thread.requestEngineThread();
        // A primitive, so never null, though it still goes through requestEngineThread like the
        // rest.
        return collision.appliedImpulse;
    }
}
