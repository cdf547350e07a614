/*
 * Keeps a static, massless Bullet collision object in the shared physics world in step with a
 * GameObject's transform. update adds the object to the world on the first enabled call,
 * re-registers it after a collider is deleted, counts it for profiling and then runs prePhysic,
 * which pushes the GameObject pose and collision layer into Bullet. posPhysic copies Bullet's pose
 * back for non-STATIC transforms. disabledUpdate and turnGarbage remove the object and drop the
 * compound shape, so a later update builds both again. Collisions are gathered through
 * addCollision and cleared at the start of each prePhysic.
 */
package com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics;

import android.content.Context;

import com.bulletphysics.collision.dispatch.CollisionFlags;
import com.bulletphysics.collision.dispatch.CollisionObject;
import com.valrerix.enginestable.Engines.Physics.Objects.CollisionDispatcher;
import com.valrerix.enginestable.Engines.Physics.Objects.CompoundShape;
import com.bulletphysics.dynamics.RigidBody;
import com.bulletphysics.linearmath.MotionState;
import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Core.Components.GameController.GameController;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.Utils.Collision;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;
import com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion;
import com.valrerix.enginestable.Engines.Engine.Settings.Physics.ExposableLayerReference;
import com.valrerix.enginestable.Engines.Engine.Settings.Physics.Layer;
import com.valrerix.enginestable.Engines.Engine.Settings.Physics.OnExposableLayerListener;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Physics.Objects.PhysicsControllerMinimal;
import com.valrerix.enginestable.R;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

public class Staticbody extends PhysicsController implements Serializable, PhysicsControllerMinimal {
    /**
     * The field starts as true, but the constructor sets it to false, so every new Staticbody
     * starts with false.
     */
    @Expose
    public boolean automaticallyRemove = true;
    @Expose
    public final ExposableLayerReference layerReference = new ExposableLayerReference();
    /**
     * Null until addToPhysics runs and again after removal; the instanceof RigidBody checks let
     * the same removal code handle either kind of Bullet object.
     */
    public CollisionObject bulletRigidbody;
    /**
     * Set to null whenever the body leaves the world; getBulletShape creates a new empty one on
     * the next access.
     */
    public CompoundShape compoundShape = new CompoundShape();
    public MotionState motionState;
    public Vector3f localInertia;
    /**
     * Scratch quaternion reused by the toQuat4f conversions in prePhysic and addToPhysics.
     */
    private Quat4f tmpQuat4f = new Quat4f();
    /**
     * True once addToPhysics has run; isEnabled and isOnPhysics both report this flag.
     */
    private boolean onPhysics = false;
    private boolean scheduleRefresh;
    /**
     * Set by onDeletedCollider and consumed by the next update that runs while the body is in the
     * world.
     */
    private boolean scheduleRefreshCompoound = false;
    public boolean allowProfilling = true;
    /**
     * Refreshed on every update; read by countPhysicsProfiller and shown in the inspector.
     */
    private int shapesCount;
    /**
     * Created on the first toJAVARuntime call and returned unchanged afterwards.
     */
    private JAVARuntime.Staticbody run;
    /**
     * Public and possibly nulled from outside, so getCollisions recreates it when needed.
     */
    public List<Collision> collisions = new LinkedList<Collision>();

    public Staticbody() {
        this.automaticallyRemove = false;
    }

    @Override
    public void update(GameObject object) {
        super.update(object);
        // getBulletShape also recreates the compound shape if a removal left it null.
        shapesCount = getBulletShape().getNumChildShapes();

        if (onPhysics) {

            if (this.scheduleRefresh) {

                if (bulletRigidbody instanceof RigidBody) {
                    Engine.physicsEngine.dynamicsWorld.removeRigidBody((RigidBody) bulletRigidbody);
                    ((RigidBody) bulletRigidbody).destroy();
                } else {
                    Engine.physicsEngine.dynamicsWorld.removeCollisionObject(bulletRigidbody);
                }

                // Nulling the shape makes the following addToPhysics get a fresh empty
                // CompoundShape through getBulletShape.
                compoundShape.clear();
                compoundShape = null;

                bulletRigidbody = null;

                addToPhysics();

                this.scheduleRefresh = false;
            }

            // Runs only when the body was already in the world before this call, so the update
            // that first adds it neither counts it nor calls prePhysic.
            countPhysicsProfiller();
            prePhysic();
        }

        // Removing and adding the same object re-registers it with the world without rebuilding
        // the object or its shape.
        if (scheduleRefreshCompoound && onPhysics) {

            if (bulletRigidbody != null) {
                if (bulletRigidbody instanceof RigidBody) {
                    Engine.physicsEngine.dynamicsWorld.removeRigidBody((RigidBody) bulletRigidbody);
                    Engine.physicsEngine.dynamicsWorld.addRigidBody((RigidBody) bulletRigidbody);
                } else {
                    Engine.physicsEngine.dynamicsWorld.removeCollisionObject(bulletRigidbody);
                    Engine.physicsEngine.dynamicsWorld.addCollisionObject(bulletRigidbody);
                }
            }

            scheduleRefreshCompoound = false;
        }

        // First enabled update, or the first one after disabledUpdate or reset: build the object
        // and mark it as added.
        if (!onPhysics) {
            addToPhysics();
            onPhysics = true;
        }
    }

    @Override
    public void disabledUpdate(GameObject object) {
        super.disabledUpdate(object);

        //Check if this is on physics world
        if (onPhysics) {

            // The object leaves the world and the shape is dropped, so the next enabled update
            // rebuilds both from scratch.
            if (bulletRigidbody instanceof RigidBody) {
                Engine.physicsEngine.dynamicsWorld.removeRigidBody((RigidBody) bulletRigidbody);
                ((RigidBody) bulletRigidbody).destroy();
            } else {
                Engine.physicsEngine.dynamicsWorld.removeCollisionObject(bulletRigidbody);
            }

            compoundShape.clear();
            compoundShape = null;
            bulletRigidbody = null;

            onPhysics = false;
        }
    }

    public void prePhysic() {
        clearCollisions();

        // Objects whose transform is STATIC are synced only while the game is not running, so an
        // editor move takes the collider along. The GameObject pose is pushed into Bullet, written
        // only when it differs.
        if (gameObject.transform.getState() != Transform.State.STATIC || !GameController.isRunning()) {

            // A RigidBody gets its mass properties rebuilt at mass 0, which keeps it immovable;
            // shape errors in that step are swallowed.
            if (bulletRigidbody instanceof RigidBody) {
                try {
                    compoundShape.recalculateLocalAabb();
                    compoundShape.calculateLocalInertia(0f, localInertia);
                } catch (java.lang.Exception ex) {
                }
                ((RigidBody) bulletRigidbody).setMassProps(0f, localInertia);
                ((RigidBody) bulletRigidbody).updateInertiaTensor();
            }
            // Tracks whether the position or rotation differ, so setWorldTransform is called only
            // when a write is needed.
            boolean changed = false;

            com.bulletphysics.linearmath.Transform transform = new com.bulletphysics.linearmath.Transform();
            bulletRigidbody.getWorldTransform(transform);

            Vector3 position = gameObject.transform.getPosition();
            if (!position.equally(transform.origin)) {
                transform.origin.x = position.x;
                transform.origin.y = position.y;
                transform.origin.z = position.z;
                changed = true;
            }

            Quaternion rotation = gameObject.transform.getRotation();
            Quat4f q = new Quat4f();
            transform.getRotation(q);
            // changed is set even when the conversion throws, in which case the old Bullet
            // rotation is written back unchanged.
            if (!rotation.equally(q)) {
                try {
                    transform.setRotation(rotation.toQuat4f(tmpQuat4f));
                } catch (Exception | AssertionError ex) {
                }
                changed = true;
            }

            if (changed) {
                bulletRigidbody.setWorldTransform(transform);
            }
        }


        // Applied on every prePhysic, even when the pose sync is skipped.
        CollisionDispatcher.setCollisionLayer(bulletRigidbody, layerReference.getPhysicsLayer());
    }

    /**
     * Adds one object and shapesCount colliders to the engine's per-frame counters; for example,
     * three child shapes add 1 and 3.
     */
    public void countPhysicsProfiller() {
        if (allowProfilling) {
            Engine.tempPhysicsObjs++;
            Engine.tempPhysicsColliders += shapesCount;
        }
    }

    @Override
    public void posPhysic() {
        super.posPhysic();

        // Nothing to read before addToPhysics or after a removal.
        if (bulletRigidbody == null) {
            return;
        }

        // Transforms in the STATIC state keep their own pose; any other state takes Bullet's
        // position and rotation.
        if (gameObject.transform.getState() != Transform.State.STATIC) {

            com.bulletphysics.linearmath.Transform transform = new com.bulletphysics.linearmath.Transform();
            bulletRigidbody.getWorldTransform(transform);

            //now get the rotation and position from bullet
            gameObject.transform.getPosition().set(transform.origin);
            Quat4f q = new Quat4f();
            transform.getRotation(q);
            gameObject.transform.getRotation().set(q);
        }
    }

    /**
     * If reading the pose throws, the identity transform set just before is used instead.
     */
    private void addToPhysics() {
        com.bulletphysics.linearmath.Transform transform = new com.bulletphysics.linearmath.Transform();
        transform.setIdentity();
        try {
            transform.origin.set(gameObject.transform.getPosition().toVector3f());
            transform.setRotation(gameObject.transform.getRotation().clone().toQuat4f(tmpQuat4f));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        bulletRigidbody = new CollisionObject();
        bulletRigidbody.setWorldTransform(transform);
        // Keeps Bullet from putting the object to sleep.
        bulletRigidbody.setActivationState(CollisionObject.DISABLE_DEACTIVATION);
        bulletRigidbody.setCollisionShape(getBulletShape());
        // Code that reads the Bullet object can get back to this Staticbody through the user
        // pointer.
        bulletRigidbody.setUserPointer(this);
        bulletRigidbody.setCollisionFlags(CollisionFlags.STATIC_OBJECT);
        CollisionDispatcher.setCollisionLayer(bulletRigidbody, layerReference.getPhysicsLayer());

        Engine.physicsEngine.dynamicsWorld.addCollisionObject(bulletRigidbody);
        // Registers this body with the physics engine as a running object in addition to adding it
        // to the Bullet world.
        Engine.physicsEngine.addRunningObject(this);
    }

    /**
     * Schedules the body to be re-added to the physics world
     * on the next update
     */
    @Override
    public void onDeletedCollider() {
        super.onDeletedCollider();
        //Just scheduling a refresh compound event
        scheduleRefreshCompoound = true;
    }

    @Override
    public boolean isEnabled() {
        return onPhysics;
    }

    @Override
    public List<InsEntry> getInspectorEntries(Context context) {
        List<InsEntry> list = new LinkedList<>();

        // Without a context no inspector entries are built.
        if (context == null) {
            /** Returning the entries list as empty */
            return list;
        }

        list.add(layerReference.getInspectorEntries("Layer", context, new OnExposableLayerListener() {
            @Override
            public void onChanged(Layer layer) {

            }
        }));

        list.add(new InsEntry("Colliders " + shapesCount, 12));

        // The collision count is listed only while the game is running.
        if (GameController.isRunning()) {
            list.add(new InsEntry("Collisions " + getCollisions().size(), 12));
        }

        return list;
    }

    @Override
    public int getColor() {
        return R.color.inspector_physics;
    }

    @Override
    public String getTittle() {
        return "Staticbody";
    }

    @Override
    public PhysicsController clone() {
        // Returns a new default instance; the layer and flags of this one are not carried over.
        return new Staticbody();
    }

    @Override
    public Type getType() {
        return Type.Staticbody;
    }

    @Override
    public CompoundShape getBulletShape() {
        if (compoundShape == null) {
            compoundShape = new CompoundShape();
        }
        return compoundShape;
    }

    @Override
    public CollisionObject getBulletObject() {
        return this.bulletRigidbody;
    }

    @Override
    public void reset() {
        super.reset();
        // Clears only the flag, so the next update calls addToPhysics again.
        onPhysics = false;
    }

    @Override
    public void turnGarbage() {
        // Each removal step is guarded against a null world or object, and exceptions are printed
        // instead of thrown, so onPhysics is still cleared and super.turnGarbage still runs.
        if (onPhysics) {
            //Remove rigidbody
            if (Engine.physicsEngine.dynamicsWorld != null) {
                try {
                    if (bulletRigidbody != null) {
                        if (bulletRigidbody instanceof RigidBody) {
                            Engine.physicsEngine.dynamicsWorld.removeRigidBody((RigidBody) bulletRigidbody);
                            ((RigidBody) bulletRigidbody).destroy();
                        } else {
                            try {
                                Engine.physicsEngine.dynamicsWorld.removeCollisionObject(bulletRigidbody);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    //And the shape
                    if (compoundShape != null) {
                        compoundShape.clear();
                    }

                    compoundShape = null;
                    bulletRigidbody = null;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            onPhysics = false;
        }

        super.turnGarbage();
    }

    public List<Collision> getCollisions() {
        if (collisions == null) {
            collisions = new LinkedList<>();
        }
        return collisions;
    }

    @Override
    public void addCollision(Collision collider) {
        // Makes sure the list exists before adding.
        getCollisions();
        collisions.add(collider);
    }

    @Override
    public void clearCollisions() {
        if (collisions != null) {
            if (!collisions.isEmpty()) {
                collisions.clear();
            }
        }
    }

    @Override
    public JAVARuntime.Staticbody toJAVARuntime() {
        if (run == null) {
            run = new JAVARuntime.Staticbody(this);
        }
        return run;
    }

    @Override
    public boolean isOnPhysics() {
        return onPhysics;
    }

    /**
     * Returns true if this object is colliding with
     * a object that have a name equal to this.
     *
     * @param name The object name used to compare
     */
    public boolean colliderWith(String name) {
        for (Collision collision : collisions) {
            try {
                if (collision.other.transform.name.equals(name)) {
                    return true;
                }
            } catch (Exception ex) {
                //skip collisions without a usable object reference
            }
        }
        return false;
    }

    public boolean isColliding() {
        // True when at least one collision was added since the last prePhysic cleared the list.
        return collisions.size() > 0;
    }
}
