/*
 * Wraps an engine rigidbody for scripts: the same object goes to the PhysicsEntity constructor and
 * into the typed rigidbody field. Each property or action first calls Thread.requestEngineThread()
 * and then reads or writes that body. The velocity getters return values converted with
 * toJAVARuntime, while the setters write into the vector the body returns. collisionCount and
 * collisionAt together walk the body's collisions.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "Physics")
public class Rigidbody extends PhysicsEntity {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.Rigidbody rigidbody;

    @IgnoreAutoComplete
    public Rigidbody(com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.Rigidbody rigidbody) {
        // Both the base class and this field end up referring to the one engine body passed in.
        super(rigidbody);
        this.rigidbody = rigidbody;
    }

    public Rigidbody() {
        this(new com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.Rigidbody());
    }

    public float getMass() {
        Thread.requestEngineThread();
        return rigidbody.mass;
    }

    public void setMass(float mass) {
        Thread.requestEngineThread();
        rigidbody.mass = mass;
    }

    public boolean isUseGravity() {
        Thread.requestEngineThread();
        return rigidbody.useGravity;
    }

    public void setUseGravity(boolean useGravity) {
        Thread.requestEngineThread();
        rigidbody.useGravity = useGravity;
    }

    public Vector3 getVelocity() {
        Thread.requestEngineThread();
        return rigidbody.getVelocity().toJAVARuntime();
    }

    public void setVelocity(Vector3 velocity) {
        Thread.requestEngineThread();
        // Writes into the vector that getVelocity() returns instead of replacing it; velocity must
        // not be null.
        rigidbody.getVelocity().set(velocity.instance);
    }

    public Vector3 getAngularVelocity() {
        Thread.requestEngineThread();
        return rigidbody.getAngularVelocity().toJAVARuntime();
    }

    public void setAngularVelocity(Vector3 velocity) {
        Thread.requestEngineThread();
        rigidbody.getAngularVelocity().set(velocity.instance);
    }

    @MethodArgs(args = {"force"})
    public void addForce(Vector3 force) {
        Thread.requestEngineThread();
        rigidbody.addForce(force.instance);
    }

    @MethodArgs(args = {"velocity"})
    public void addVelocity(Vector3 velocity) {
        Thread.requestEngineThread();
        rigidbody.addVelocity(velocity.instance);
    }

    public int collisionCount() {
        Thread.requestEngineThread();
        return rigidbody.getCollisions().size();
    }

    @MethodArgs(args = {"index"})
    public Collision collisionAt(int index) {
        Thread.requestEngineThread();
        // Valid indexes run from 0 to collisionCount() minus 1, because get is applied to the same
        // collection whose size() collisionCount reports.
        return rigidbody.getCollisions().get(index).toJAVARuntime();
    }
}
