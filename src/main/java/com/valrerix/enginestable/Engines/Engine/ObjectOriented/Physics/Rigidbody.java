/*
 * Keeps a Bullet RigidBody in step with a GameObject's Transform. On the first enabled update it
 * builds the body, registers it in the dynamics world and sets its collision layer. Each later
 * update either re-adds it after a collider deletion or leaves it, then prePhysic sends mass,
 * damping, gravity, velocities and pose to Bullet. After the step posPhysic copies pose and
 * velocities back. A disabled update or turnGarbage takes the body out of the world. The onPhysics
 * and scheduleRefreshCompound flags carry this state across frames, and the inspector entries edit
 * the serialized fields.
 */
package com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics;

import android.content.Context;

import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.collision.shapes.CompoundShape;
import com.bulletphysics.dynamics.RigidBody;
import com.bulletphysics.linearmath.DefaultMotionState;
import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.Utils.Collision;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.Utils.Freeze;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;
import com.valrerix.enginestable.Engines.Engine.Settings.Physics.ExposableLayerReference;
import com.valrerix.enginestable.Engines.Engine.Settings.Physics.Layer;
import com.valrerix.enginestable.Engines.Engine.Settings.Physics.OnExposableLayerListener;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Physics.Objects.CollisionDispatcher;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.R;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

/**
 * Dynamic Bullet body whose shape is the compound filled by the object's colliders. The stored
 * velocity goes to Bullet before each step and comes back after it, so scripts and forces edit
 * the velocity field.
 */
public class Rigidbody extends PhysicsController implements Serializable {
    /**
     * A value of zero or below is used as 1 both in Bullet (usedMass) and in addForce; a STATIC
     * Transform makes Bullet get 0 whatever this holds.
     */
    @Expose
    public float mass = 1;
    @Expose
    public boolean useGravity = true;
    /**
     * The position flags zero gravity and linear velocity on their axis before each step; the
     * rotation flags zero angular velocity on theirs.
     */
    @Expose
    public Freeze freeze = new Freeze();
    /**
     * Stored unclamped; prePhysic clamps to 0..1 when sending it, so 1.5 acts as 1.
     */
    @Expose
    public float friction = .5f;
    @Expose
    public float linearDamping = .1f;
    @Expose
    public float angularDamping = .1f;
    /**
     * Applied when the body is created and again in every prePhysic, so a layer change takes
     * effect on the next enabled frame.
     */
    @Expose
    public final ExposableLayerReference layerReference = new ExposableLayerReference();

    /**
     * Null until the first enabled update and again after removeFromPhysics.
     */
    public transient RigidBody bulletRigidbody;
    public transient CompoundShape compoundShape = new CompoundShape();
    public transient Vector3f localInertia = new Vector3f();
    public Vector3 velocity = new Vector3();
    public Vector3 angularVelocity = new Vector3();
    /**
     * Emptied when the body is added and at each prePhysic, so it holds only what addCollision
     * received since the last step began.
     */
    public transient List<Collision> collisions = new LinkedList<>();
    /**
     * Scratch values reused for gravity, velocity and read-back, so no vectors are allocated per
     * frame.
     */
    private transient final Vector3f tmp = new Vector3f();
    private transient final Quat4f tmpQuat4f = new Quat4f();
    private transient boolean onPhysics;
    /**
     * Set by onDeletedCollider and consumed by the next enabled update.
     */
    private transient boolean scheduleRefreshCompound;
    private transient JAVARuntime.Rigidbody run;

    public Rigidbody() {
    }

    /**
     * The Freeze is stored as given, not copied; clone passes a copy so the two bodies do not
     * share flags.
     */
    public Rigidbody(float mass, boolean useGravity, Freeze freeze, float friction, float linearDamping, float angularDamping) {
        this.mass = mass;
        this.useGravity = useGravity;
        this.freeze = freeze;
        this.friction = friction;
        this.linearDamping = linearDamping;
        this.angularDamping = angularDamping;
    }

    @Override
    public void update(GameObject gameObject) {
        super.update(gameObject);
        // The first enabled frame both adds the body and runs prePhysic on it.
        if (!onPhysics) {
            addToPhysics();
            onPhysics = true;
        } else if (scheduleRefreshCompound) {
            // Re-adding makes the broadphase take the compound's new bounds.
            Engine.physicsEngine.dynamicsWorld.removeRigidBody(bulletRigidbody);
            Engine.physicsEngine.dynamicsWorld.addRigidBody(bulletRigidbody);
            scheduleRefreshCompound = false;
        }
        // Per-frame counters: one per enabled body, plus its child shape count.
        Engine.tempPhysicsObjs++;
        Engine.tempPhysicsColliders += getBulletShape().getNumChildShapes();
        prePhysic();
    }

    @Override
    public void disabledUpdate(GameObject gameObject) {
        super.disabledUpdate(gameObject);
        // Runs on every disabled frame; removeFromPhysics does nothing once onPhysics is false.
        // Re-enabling then builds a new RigidBody.
        removeFromPhysics();
    }

    private float usedMass() {
        // Bullet treats mass 0 as static, so a non-positive mass counts as 1; STATIC objects are
        // kept still with mass 0.
        if (gameObject.transform.getState() == Transform.State.STATIC) return 0;
        // Example: mass -2 gives 1, mass 3 gives 3, and any mass on a STATIC object gives 0.
        return mass <= 0 ? 1 : mass;
    }

    private void addToPhysics() {
        com.bulletphysics.linearmath.Transform transform = new com.bulletphysics.linearmath.Transform();
        transform.setIdentity();
        transform.origin.set(gameObject.transform.getPosition().toVector3f());
        // The rotation is cloned before conversion, so the Transform's own rotation is not
        // touched.
        transform.setRotation(gameObject.transform.getRotation().clone().toQuat4f(tmpQuat4f));
        float m = usedMass();
        CompoundShape shape = getBulletShape();
        localInertia.set(0, 0, 0);
        // Inertia stays zero for a static body or an empty compound, since there is nothing to
        // compute it from.
        if (m > 0 && shape.getNumChildShapes() > 0) shape.calculateLocalInertia(m, localInertia);
        bulletRigidbody = new RigidBody(m, new DefaultMotionState(transform), shape, localInertia);
        bulletRigidbody.setUserPointer(this);
        // Keeps the body from sleeping, so velocities written each frame are always integrated.
        bulletRigidbody.setActivationState(CollisionObject.DISABLE_DEACTIVATION);
        CollisionDispatcher.setCollisionLayer(bulletRigidbody, layerReference.getPhysicsLayer());
        Engine.physicsEngine.dynamicsWorld.addRigidBody(bulletRigidbody);
        Engine.physicsEngine.addRunningObject(this);
        clearCollisions();
    }

    private void removeFromPhysics() {
        if (onPhysics) {
            // The dynamics world may be gone already, so the flag and reference are still cleared
            // without a removal.
            if (Engine.physicsEngine.dynamicsWorld != null && bulletRigidbody != null) {
                Engine.physicsEngine.dynamicsWorld.removeRigidBody(bulletRigidbody);
            }
            bulletRigidbody = null;
            onPhysics = false;
        }
    }

    /**
     * Pushes settings, gravity, velocity and the Transform into Bullet before the step.
     */
    public void prePhysic() {
        // Mass and inertia are recomputed every frame, so mass edits, STATIC changes and added
        // colliders apply without re-adding the body.
        float m = usedMass();
        CompoundShape shape = getBulletShape();
        // Child shapes may have moved or changed since the last step, so the compound's bounds are
        // rebuilt first.
        shape.recalculateLocalAabb();
        localInertia.set(0, 0, 0);
        if (m > 0 && shape.getNumChildShapes() > 0) shape.calculateLocalInertia(m, localInertia);
        bulletRigidbody.setMassProps(m, localInertia);
        bulletRigidbody.updateInertiaTensor();
        bulletRigidbody.setFriction(Mathf.clamp(0f, friction, 1f));
        bulletRigidbody.setDamping(Mathf.clamp(0f, linearDamping, 1f), Mathf.clamp(0f, angularDamping, 1f));
        CollisionDispatcher.setCollisionLayer(bulletRigidbody, layerReference.getPhysicsLayer());

        // Gravity per axis: with world gravity (0,-9.8,0) and PY frozen, Bullet gets (0,0,0).
        Freeze f = getFreeze();
        if (useGravity) {
            Vector3 g = Core.worldController.loadedWorld.getPhysicsSettings().getEnabledGravity();
            tmp.set(f.PX ? 0 : g.x, f.PY ? 0 : g.y, f.PZ ? 0 : g.z);
        } else {
            tmp.set(0, 0, 0);
        }
        bulletRigidbody.setGravity(tmp);

        clearCollisions();
        // A static body gets zero velocities, and posPhysic then writes those zeros back into the
        // velocity fields.
        if (m > 0) {
            Vector3 v = getVelocity();
            // Frozen axes are zeroed only in what Bullet gets: velocity (3,5,0) with PY frozen
            // sends (3,0,0), and posPhysic then copies Bullet's result back.
            tmp.set(f.PX ? 0 : v.x, f.PY ? 0 : v.y, f.PZ ? 0 : v.z);
            bulletRigidbody.setLinearVelocity(tmp);
            Vector3 a = getAngularVelocity();
            tmp.set(f.RX ? 0 : a.x, f.RY ? 0 : a.y, f.RZ ? 0 : a.z);
            bulletRigidbody.setAngularVelocity(tmp);
        } else {
            tmp.set(0, 0, 0);
            bulletRigidbody.setLinearVelocity(tmp);
            bulletRigidbody.setAngularVelocity(tmp);
        }

        // The Transform overwrites Bullet's pose every frame, so scripts that move the object
        // teleport the body instead of being overridden by physics.
        com.bulletphysics.linearmath.Transform transform = new com.bulletphysics.linearmath.Transform();
        bulletRigidbody.getWorldTransform(transform);
        transform.origin.set(gameObject.transform.getPosition().toVector3f());
        // If the rotation cannot be converted, the rotation already read from Bullet is kept and
        // only the position is replaced.
        try {
            transform.setRotation(gameObject.transform.getRotation().toQuat4f(tmpQuat4f));
        } catch (Exception | AssertionError ignore) {
        }
        bulletRigidbody.setWorldTransform(transform);
        // The motion state is set too, so both places Bullet reads a pose from agree.
        bulletRigidbody.getMotionState().setWorldTransform(transform);
    }

    @Override
    public void posPhysic() {
        super.posPhysic();
        // Before the first add or after removal there is no body to read from.
        if (bulletRigidbody == null || gameObject == null) return;
        com.bulletphysics.linearmath.Transform transform = new com.bulletphysics.linearmath.Transform();
        bulletRigidbody.getWorldTransform(transform);
        gameObject.transform.getPosition().set(transform.origin);
        Quat4f rotation = new Quat4f();
        transform.getRotation(rotation);
        gameObject.transform.getRotation().set(rotation);
        // Bullet's velocities after the step replace the stored ones, so edits made before the
        // next prePhysic start from the simulated values.
        bulletRigidbody.getLinearVelocity(tmp);
        getVelocity().set(tmp);
        bulletRigidbody.getAngularVelocity(tmp);
        getAngularVelocity().set(tmp);
    }

    /**
     * Velocity change of force / mass, applied at the next step.
     */
    public void addForce(Vector3 force) {
        if (force != null) {
            // Inverse mass, using the raw field rather than usedMass: a force (10,0,0) on mass 2
            // adds 5 to velocity.x.
            float m = 1f / (mass <= 0 ? 1 : mass);
            getVelocity().x += force.x * m;
            getVelocity().y += force.y * m;
            getVelocity().z += force.z * m;
        }
    }

    public void addVelocity(Vector3 v) {
        if (v != null) getVelocity().addLocal(v);
    }

    public Vector3 getVelocity() {
        if (velocity == null) velocity = new Vector3();
        return velocity;
    }

    public Vector3 getAngularVelocity() {
        if (angularVelocity == null) angularVelocity = new Vector3();
        return angularVelocity;
    }

    public RigidBody getBulletRigibody() {
        return bulletRigidbody;
    }

    public List<Collision> getCollisions() {
        if (collisions == null) collisions = new LinkedList<>();
        return collisions;
    }

    @Override
    public void addCollision(Collision collision) {
        getCollisions().add(collision);
    }

    @Override
    public void clearCollisions() {
        getCollisions().clear();
    }

    @Override
    public void onDeletedCollider() {
        super.onDeletedCollider();
        scheduleRefreshCompound = true;
    }

    @Override
    public Freeze getFreeze() {
        if (freeze == null) freeze = new Freeze();
        return freeze;
    }

    @Override
    public CompoundShape getBulletShape() {
        if (compoundShape == null) compoundShape = new CompoundShape();
        return compoundShape;
    }

    @Override
    public CollisionObject getBulletObject() {
        return bulletRigidbody;
    }

    @Override
    public boolean isEnabled() {
        return onPhysics;
    }

    @Override
    public boolean isOnPhysics() {
        return onPhysics;
    }

    @Override
    public void reset() {
        super.reset();
        // Only the flag is cleared; the next update then builds and adds a new body.
        onPhysics = false;
    }

    @Override
    public void turnGarbage() {
        // Taken out of the world before the base class cleans up the rest.
        removeFromPhysics();
        super.turnGarbage();
    }

    @Override
    public List<InsEntry> getInspectorEntries(Context context) {
        List<InsEntry> list = new LinkedList<>();
        // Without a context no labels can be read, so nothing is shown.
        if (context == null) return list;
        list.add(layerReference.getInspectorEntries("Layer", context, new OnExposableLayerListener() {
            @Override
            public void onChanged(Layer layer) {
            }
        }));
        // The index picks the field in floatEntry: 0 mass, 1 friction, 2 linear damping, 3 angular
        // damping.
        list.add(floatEntry(context.getString(R.string.activity_editor_inspector_rigidbody_mass), 0));
        list.add(floatEntry("Friction", 1));
        list.add(floatEntry("Linear Damping", 2));
        list.add(floatEntry("Angular Damping", 3));
        list.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable v) {
                if (v != null) useGravity = v.booolean_value;
            }

            @Override
            public Variable get() {
                return new Variable("", useGravity ? "true" : "false");
            }
        }, "Gravity", InsEntry.Type.SLBoolean));
        // Order matches the axis index used by isFrozen and setFrozen: PX, PY, PZ, RX, RY, RZ.
        int[] names = {R.string.activity_editor_inspector_rigidbody_freezepx, R.string.activity_editor_inspector_rigidbody_freezepy,
                R.string.activity_editor_inspector_rigidbody_freezepz, R.string.activity_editor_inspector_rigidbody_freezerx,
                R.string.activity_editor_inspector_rigidbody_freezery, R.string.activity_editor_inspector_rigidbody_freezerz};
        for (int i = 0; i < names.length; i++) {
            final int axis = i;
            list.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable v) {
                    if (v != null) setFrozen(axis, v.booolean_value);
                }

                @Override
                public Variable get() {
                    return new Variable("", isFrozen(axis) ? "true" : "false");
                }
            }, context.getString(names[i]), InsEntry.Type.SLBoolean));
        }
        list.add(new InsEntry("Colliders " + getBulletShape().getNumChildShapes(), 12));
        return list;
    }

    /**
     * Any index other than 0, 1 or 2 maps to angularDamping. Values are stored as typed; clamping
     * happens only in prePhysic.
     */
    private InsEntry floatEntry(String name, final int field) {
        return new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable v) {
                if (v == null) return;
                if (field == 0) mass = v.float_value;
                else if (field == 1) friction = v.float_value;
                else if (field == 2) linearDamping = v.float_value;
                else angularDamping = v.float_value;
            }

            @Override
            public Variable get() {
                float value = field == 0 ? mass : field == 1 ? friction : field == 2 ? linearDamping : angularDamping;
                return new Variable("", value + "");
            }
        }, name, InsEntry.Type.SLFloat);
    }

    private boolean isFrozen(int axis) {
        Freeze f = getFreeze();
        // Indices 0 to 4 pick one flag each; any other index reads RZ.
        return axis == 0 ? f.PX : axis == 1 ? f.PY : axis == 2 ? f.PZ : axis == 3 ? f.RX : axis == 4 ? f.RY : f.RZ;
    }

    private void setFrozen(int axis, boolean value) {
        Freeze f = getFreeze();
        if (axis == 0) f.PX = value;
        else if (axis == 1) f.PY = value;
        else if (axis == 2) f.PZ = value;
        else if (axis == 3) f.RX = value;
        else if (axis == 4) f.RY = value;
        else f.RZ = value;
    }

    @Override
    public int getColor() {
        return R.color.inspector_physics;
    }

    @Override
    public String getTittle() {
        return "Rigidbody";
    }

    @Override
    public PhysicsController clone() {
        // Copies settings only; the new body has no Bullet object, velocity or collisions until
        // its own first update.
        return new Rigidbody(mass, useGravity, getFreeze().clone(), friction, linearDamping, angularDamping);
    }

    @Override
    public Type getType() {
        return Type.Rigidbody;
    }

    @Override
    public JAVARuntime.Rigidbody toJAVARuntime() {
        // The wrapper is created once and reused, so scripts keep getting the same instance.
        if (run == null) run = new JAVARuntime.Rigidbody(this);
        return run;
    }
}
