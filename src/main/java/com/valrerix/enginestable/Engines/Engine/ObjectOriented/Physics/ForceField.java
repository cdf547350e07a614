/*
 * Turns a trigger volume into a push field for rigidbodies that overlap it. On the first update it
 * registers a static Bullet collision object with no contact response, built from a compound shape
 * of the GameObject's colliders. On later updates it first pushes every rigidbody recorded through
 * addCollision, then runs prePhysic, which clears that list and moves the Bullet transform to the
 * GameObject's pose. The onPhysics flag records whether the object is in the dynamics world:
 * disabledUpdate and turnGarbage take it out, and the next update puts it back.
 */
package com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics;

import android.content.Context;

import com.bulletphysics.collision.dispatch.CollisionFlags;
import com.bulletphysics.collision.dispatch.CollisionObject;
import com.valrerix.enginestable.Engines.Physics.Objects.CollisionDispatcher;
import com.valrerix.enginestable.Engines.Physics.Objects.CompoundShape;
import com.bulletphysics.dynamics.RigidBody;
import com.bulletphysics.linearmath.DefaultMotionState;
import com.bulletphysics.linearmath.MotionState;
import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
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
import com.valrerix.enginestable.Engines.Engine.Time;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Physics.Objects.PhysicsControllerMinimal;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

public class ForceField extends PhysicsController implements Serializable, PhysicsControllerMinimal {
    @Expose
    public float force = 5;
    @Expose
    public ForceType forceType;
    @Expose
    public Direction direction;

    @Expose
    public final ExposableLayerReference layerReference = new ExposableLayerReference();

    /**
     * Built by addToPhysics as a plain CollisionObject. It is null before the first update and
     * after disabledUpdate or turnGarbage.
     */
    public CollisionObject bulletRigidbody;
    public CompoundShape compoundShape = new CompoundShape();
    public MotionState motionState;
    public Vector3f localInertia;
    /**
     * The collider count read during update; the inspector shows it as "Colliders".
     */
    private int shapesCount;

    private Quat4f tmpQuat4f = new Quat4f();
    private boolean onPhysics = false;
    private boolean scheduleRefresh;
    private boolean scheduleRefreshCompoound = false;

    /**
     * Reports collected through addCollision since the last prePhysic; applyForces reads them.
     */
    public List<Collision> collisions = new LinkedList<>();

    public ForceField() {

    }

    public ForceField(float force, ForceType forceType, Direction direction) {
        this.force = force;
        this.forceType = forceType;
        this.direction = direction;
    }

    @Override
    public void update(GameObject gameObject) {
        super.update(gameObject);
        // Refreshed every update so the inspector count follows colliders being added or removed.
        shapesCount = getBulletShape().getNumChildShapes();

        if (onPhysics) {
            // Forces run before prePhysic because prePhysic empties the collision list; reversing
            // the two calls would leave applyForces with nothing to push.
            applyForces(gameObject);

            Engine.tempPhysicsObjs++;
            Engine.tempPhysicsColliders += getBulletShape().getNumChildShapes();

            prePhysic();
            shapesCount = getBulletShape().getNumChildShapes();

            // Set by onDeletedCollider; removing and re-adding the object makes the dynamics world
            // register it again with the compound shape as it now stands.
            if (scheduleRefreshCompoound) {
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
        }

        // The first update (and the first after disable or reset) only registers the object, so
        // forces start on the following update, once overlaps have been reported.
        if (!onPhysics) {
            addToPhysics();
            onPhysics = true;
        }
    }

    /**
     * Builds one push vector and applies it to each overlapping rigidbody. For example, with force
     * 5, a scaled delta time of 0.02 and Up, AddForce or AddVelocity receive up() times 0.1, while
     * ConstantVelocity receives up() times 5 with no time scaling. A null direction acts as
     * Forward. A null forceType is scaled by delta time and then applied as AddForce.
     */
    private void applyForces(GameObject gameObject) {
        if (getCollisions().size() > 0) {
            Vector3 tempDir = null;

            if (direction == Direction.Forward || direction == null) {
                tempDir = gameObject.transform.forward();
            } else if (direction == Direction.Back) {
                tempDir = gameObject.transform.back();
            } else if (direction == Direction.Left) {
                tempDir = gameObject.transform.left();
            } else if (direction == Direction.Right) {
                tempDir = gameObject.transform.right();
            } else if (direction == Direction.Up) {
                tempDir = gameObject.transform.up();
            } else if (direction == Direction.Down) {
                tempDir = gameObject.transform.down();
            }

            // For FromCenter the vector depends on each body's position, so it is computed inside
            // the loop instead.
            if (direction != Direction.FromCenter) {
                if (tempDir != null) {
                    if (forceType != ForceType.ConstantVelocity) {
                        tempDir.mulLocal(Time.getScaledDeltaTime() * force);
                    } else {
                        tempDir.mulLocal(force);
                    }
                }
            }

            // Controllers that are not Rigidbody type, and entries with missing references, are
            // skipped.
            for (Collision collision : getCollisions()) {
                if (collision != null && collision.other != null && collision.otherPhysicsController != null) {
                    if (collision.otherPhysicsController.getType() == PhysicsController.Type.Rigidbody) {
                        Rigidbody rigidbody = (Rigidbody) collision.otherPhysicsController;

                        if (direction == Direction.FromCenter) {
                            // Unit vector from the field's global centre toward the other object,
                            // so bodies are pushed outward.
                            tempDir = collision.other.transform.getGlobalPosition().sub(gameObject.transform.getGlobalPosition()).normalize();

                            if (forceType != ForceType.ConstantVelocity) {
                                tempDir.mulLocal(Time.getScaledDeltaTime() * force);
                            } else {
                                tempDir.mulLocal(force);
                            }
                        }

                        if (forceType == ForceType.AddForce || forceType == null) {
                            rigidbody.addForce(tempDir);
                        } else if (forceType == ForceType.AddVelocity) {
                            rigidbody.addVelocity(tempDir);
                        } else if (forceType == ForceType.ConstantVelocity) {
                            // Writes the push vector into the vector returned by getVelocity()
                            // instead of adding to it.
                            rigidbody.getVelocity().set(tempDir);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void disabledUpdate(GameObject gameObject) {
        super.disabledUpdate(gameObject);

        if (onPhysics) {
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

    /**
     * Runs before the simulation step. It empties the collision list so it only holds overlaps
     * reported for the coming step, and it re-applies the physics layer every call so layer
     * changes take effect without re-registering.
     */
    public void prePhysic() {
        clearCollisions();

        // A STATIC transform never pushes its pose to Bullet; only the layer is refreshed for it.
        if (gameObject.transform.getState() != Transform.State.STATIC) {
            // Zero mass keeps a RigidBody immovable by the solver. Exceptions from the shape's
            // inertia calculation are ignored, and the mass properties are set anyway.
            if (bulletRigidbody instanceof RigidBody) {
                try {
                    compoundShape.recalculateLocalAabb();
                    compoundShape.calculateLocalInertia(0, localInertia);
                } catch (Exception e) {

                }

                ((RigidBody) bulletRigidbody).setMassProps(0, localInertia);
                ((RigidBody) bulletRigidbody).updateInertiaTensor();
            }

            // Check changes
            {
                boolean needToManualUpdate = false;
                com.bulletphysics.linearmath.Transform worldTransform = new com.bulletphysics.linearmath.Transform();

                bulletRigidbody.getWorldTransform(worldTransform);

                final Vector3 vector3 = gameObject.transform.getPosition();

                // The world transform is rewritten only when the position or rotation differs,
                // which avoids a setWorldTransform call on frames where nothing moved.
                if (!vector3.equally(worldTransform.origin)) {
                    needToManualUpdate = true;

                    worldTransform.origin.x = vector3.x;
                    worldTransform.origin.y = vector3.y;
                    worldTransform.origin.z = vector3.z;
                }


                final Quaternion quaternion = gameObject.transform.getRotation();
                final Quat4f quat4f = new Quat4f();

                worldTransform.getRotation(quat4f);

                if (!quaternion.equally(quat4f)) {
                    needToManualUpdate = true;

                    try {
                        // A failed conversion leaves the previous Bullet rotation in place, but a
                        // changed position is still written below.
                        worldTransform.setRotation(quaternion.toQuat4f(tmpQuat4f));
                    } catch (Exception ignored) {

                    } catch (AssertionError a) {

                    }

                }

                if (needToManualUpdate) {
                    bulletRigidbody.setWorldTransform(worldTransform);
                }
            }
        }

        CollisionDispatcher.setCollisionLayer(bulletRigidbody, layerReference.getPhysicsLayer());
    }


    @Override
    public void posPhysic() {
        super.posPhysic();

        // There is no body before the first update or after a disable, so there is nothing to
        // read.
        if (bulletRigidbody == null) {
            return;
        }

        if (gameObject.transform.getState() != Transform.State.STATIC) {
            final com.bulletphysics.linearmath.Transform worldTransform = new com.bulletphysics.linearmath.Transform();

            bulletRigidbody.getWorldTransform(worldTransform);

            final Vector3 position = gameObject.transform.getPosition();

            // Writes into the vector returned by getPosition(); the rotation below is updated the
            // same way.
            position.set(worldTransform.origin);

            final Quat4f quat4f = new Quat4f();

            worldTransform.getRotation(quat4f);

            gameObject.transform.getRotation().set(quat4f);

        }
    }


    /**
     * Creates the trigger at the GameObject's current pose. If reading the pose throws, the error
     * is printed and the transform stays at identity.
     */
    private void addToPhysics() {
        //Start The Bullet Transform
        com.bulletphysics.linearmath.Transform transform = new com.bulletphysics.linearmath.Transform();
        transform.setIdentity();
        //Set the Origin and Rotation
        try {
            transform.origin.set(gameObject.transform.getPosition().toVector3f());
            transform.setRotation(gameObject.transform.getRotation().clone().toQuat4f(tmpQuat4f));
        } catch (Exception e) {
            e.printStackTrace();
        }
        //Set the Bullet Motion
        motionState = new DefaultMotionState(transform);
        // The inertia vector the RigidBody branch of prePhysic writes into.
        localInertia = new Vector3f(0, 0, 0);

        bulletRigidbody = new CollisionObject();
        bulletRigidbody.setWorldTransform(transform);
        // DISABLE_DEACTIVATION: the trigger never goes to sleep and keeps
        // reporting overlaps.
        bulletRigidbody.setActivationState(CollisionObject.DISABLE_DEACTIVATION);
        bulletRigidbody.setCollisionShape(getBulletShape());
        // The user pointer lets code that walks Bullet objects get back to this ForceField.
        bulletRigidbody.setUserPointer(this);
        // Static object without contact response (trigger)
        bulletRigidbody.setCollisionFlags(CollisionFlags.STATIC_OBJECT | CollisionFlags.NO_CONTACT_RESPONSE);
        // The layer is set before the object is added, so its first registration already uses it.
        CollisionDispatcher.setCollisionLayer(bulletRigidbody, layerReference.getPhysicsLayer());
        Engine.physicsEngine.dynamicsWorld.addCollisionObject(bulletRigidbody);
        // The object goes into both the dynamics world and the engine's running-object list.
        Engine.physicsEngine.addRunningObject(this);
    }


    @Override
    public void onDeletedCollider() {
        super.onDeletedCollider();

        // Handled on the next update, and only while the object is registered.
        scheduleRefreshCompoound = true;
    }

    @Override
    public List<InsEntry> getInspectorEntries(Context context) {
        final List<InsEntry> insEntries = new LinkedList<>();

        if (context == null) {
            return insEntries;
        }

        {
            List<String> strings = new ArrayList<>();

            strings.add("AddForce");
            strings.add("AddVelocity");
            strings.add("ConstantVelocity");

            InsEntry insEntry = new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable variable) {
                    if (variable != null) {
                        final int i = variable.int_value;

                        if (i == 0) {
                            forceType = ForceType.AddForce;
                        } else if (i == 1) {
                            forceType = ForceType.AddVelocity;
                        } else if (i == 2) {
                            forceType = ForceType.ConstantVelocity;
                        }
                    }
                }

                @Override
                public Variable get() {
                    return null;
                }
            }, getForceTypeName(), strings, InsEntry.Type.SLDropdown, "Force type");

            insEntries.add(insEntry);

        }

        {
            List<String> strings = new ArrayList<>();

            strings.add("Forward");
            strings.add("Back");
            strings.add("Left");
            strings.add("Right");
            strings.add("Up");
            strings.add("Down");
            strings.add("FromCenter");

            InsEntry insEntry = new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable variable) {
                    if (variable != null) {
                        final int i = variable.int_value;

                        if (i == 0) {
                            direction = Direction.Forward;
                        } else if (i == 1) {
                            direction = Direction.Back;
                        } else if (i == 2) {
                            direction = Direction.Left;
                        } else if (i == 3) {
                            direction = Direction.Right;
                        } else if (i == 4) {
                            direction = Direction.Up;
                        } else if (i == 5) {
                            direction = Direction.Down;
                        } else if (i == 6) {
                            direction = Direction.FromCenter;
                        }
                    }
                }

                @Override
                public Variable get() {
                    return null;
                }
            }, getDirectionName(), strings, InsEntry.Type.SLDropdown, "Direction");

            insEntries.add(insEntry);

        }

        insEntries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null) {
                    force = variable.float_value;
                }
            }

            @Override
            public Variable get() {
                // Sends the force as text built by string concatenation.
                return new Variable("", force + "");
            }
        }, context.getResources().getString(R.string.activity_editor_inspector_forcefield_force), InsEntry.Type.SLFloat));

        // The listener is empty; prePhysic reads the layer again on every call.
        insEntries.add(layerReference.getInspectorEntries("Layer", context, new OnExposableLayerListener() {
            @Override
            public void onChanged(Layer layer) {

            }
        }));

        // Shows the count from the last update, so before any update it reads 0.
        insEntries.add(new InsEntry("Colliders " + shapesCount, 12));

        // Collisions only exist while the game runs, so the entry is hidden otherwise.
        if (GameController.isRunning()) {
            insEntries.add(new InsEntry("Collisions " + getCollisions().size(), 12));
        }

        return insEntries;
    }

    @Override
    public PhysicsController clone() {
        // Copies only force, type and direction. The layer, shape and collisions start fresh, and
        // the copy registers with physics on its own first update.
        return new ForceField(force, forceType, direction);
    }

    @Override
    public Type getType() {
        return Type.ForceField;
    }


    @Override
    public CompoundShape getBulletShape() {
        // Recreated lazily because disabledUpdate and turnGarbage set the shape to null.
        if (compoundShape == null) {
            compoundShape = new CompoundShape();
        }
        return compoundShape;
    }

    @Override
    public void reset() {
        super.reset();
        // Only clears the flag, so the next update calls addToPhysics again.
        onPhysics = false;
    }

    @Override
    public void turnGarbage() {
        // Removal is guarded against a missing physics engine or world. onPhysics is cleared even
        // when removal throws.
        if (onPhysics) {
            if (Engine.physicsEngine != null) {
                if (Engine.physicsEngine.dynamicsWorld != null) {
                    try {
                        if (bulletRigidbody instanceof RigidBody) {
                            Engine.physicsEngine.dynamicsWorld.removeRigidBody((RigidBody) bulletRigidbody);
                            ((RigidBody) bulletRigidbody).destroy();
                        } else {
                            Engine.physicsEngine.dynamicsWorld.removeCollisionObject(bulletRigidbody);

                        }

                        compoundShape.clear();
                        compoundShape = null;
                        bulletRigidbody = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            onPhysics = false;
        }

        super.turnGarbage();
    }

    /**
     * Recreates the list if it has been set to null, so callers always get a list.
     */
    public List<Collision> getCollisions() {
        if (collisions == null) {
            collisions = new LinkedList<>();
        }
        return collisions;
    }

    @Override
    public void addCollision(Collision collision) {
        // Called first so the add below never meets a null list.
        getCollisions();

        collisions.add(collision);
    }

    @Override
    public void clearCollisions() {
        if (collisions != null) {
            if (collisions.size() > 0) {
                collisions.clear();
            }
        }
    }

    /**
     * True on the first report whose other object's transform name equals the given name; an empty
     * list gives false.
     */
    public boolean colliderWith(String name) {
        for (Collision collision : collisions) {
            if (collision.other.transform.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the field directly, without the null check getCollisions performs.
     */
    public boolean isColliding() {
        return collisions.size() > 0;
    }

    public String getForceTypeName() {
        if (forceType == ForceType.AddVelocity) {
            return "AddVelocity";
        }
        if (forceType == ForceType.ConstantVelocity) {
            return "ConstantVelocity";
        }
        return "AddForce";
    }

    /**
     * Null shows as "Forward", matching how applyForces treats a null direction.
     */
    public String getDirectionName() {
        if (direction == Direction.Back) {
            return "Back";
        }
        if (direction == Direction.Left) {
            return "Left";
        }
        if (direction == Direction.Right) {
            return "Right";
        }
        if (direction == Direction.Up) {
            return "Up";
        }
        if (direction == Direction.Down) {
            return "Down";
        }
        if (direction == Direction.FromCenter) {
            return "FromCenter";
        }

        return "Forward";
    }

    @Override
    public boolean isEnabled() {
        return onPhysics;
    }

    @Override
    public CollisionObject getBulletObject() {
        return bulletRigidbody;
    }

    JAVARuntime.ForceField run;

    @Override
    public JAVARuntime.ForceField toJAVARuntime() {
        // Built once on the first call; later calls return the same wrapper.
        if (run == null) {
            run = new JAVARuntime.ForceField(this);
        }

        return run;
    }

    @Override
    public int getColor() {
        return R.color.inspector_physics;
    }

    @Override
    public String getTittle() {
        return "ForceField";
    }

    /**
     * AddForce and AddVelocity receive the push scaled by scaled delta time, while
     * ConstantVelocity replaces the body's velocity outright.
     */
    public enum ForceType {
        AddForce,
        AddVelocity,
        ConstantVelocity,
    }

    /**
     * The first six constants use the GameObject's own axes; FromCenter uses the direction from
     * the field's centre to each body.
     */
    public enum Direction {
        Forward,
        Back,
        Left,
        Right,
        Up,
        Down,
        FromCenter,
    }


}
