/*
 * Wraps a GImpact triangle-mesh shape in a JBullet rigid body and keeps it in step with a game
 * object's transform. Each update waits until gImpactMeshShape is non-null; then addToPhysics
 * builds the body and registers it with the dynamics world and the physics engine. From then on,
 * each update calls prePhysic to push mass, friction, damping, gravity and, by Directional, pose
 * and velocity into Bullet, and posPhysic copies pose and velocity back. disabledUpdate and
 * turnGarbage take the body out of the world, and getInspectorEntries binds editor widgets
 * straight to the settings fields.
 */
package com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics;

import android.content.Context;

import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.dynamics.RigidBody;
import com.bulletphysics.extras.gimpact.GImpactMeshShape;
import com.bulletphysics.linearmath.DefaultMotionState;
import com.bulletphysics.linearmath.MotionState;
import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.EntryUtils.EntryUtils;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsComponent;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.Utils.Collision;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.Utils.Freeze;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

public class RigidbodyGimpacTest extends PhysicsController implements Serializable {
    @Expose
    public float mass = 1;

    @Expose
    public boolean useGravity = false;

    @Expose
    public Freeze freeze = new Freeze();

    /**
     * Clamped to the range 0 to 1 in prePhysic before it reaches Bullet, so out-of-range values
     * are kept here but never sent.
     */
    @Expose
    public float friction = .5f;

    @Expose
    public float linearDamping = .1f;

    @Expose
    public float angularDamping = .1f;

    /**
     * Scratch vector created on the first gravity frame and reused on later frames to hold the
     * scaled world gravity.
     */
    private Vector3f bulletGravity;

    @Expose
    private Directional physicsDirectional = Directional.ByDirectional;

    /**
     * Multiplied component by component with the world gravity in prePhysic, so each axis can be
     * scaled on its own.
     */
    @Expose
    private Vector3 gravityMultiplier = new Vector3(1);

    /**
     * Emptied at the start of each prePhysic and in addToPhysics, and filled through addCollision.
     */
    public List<Collision> collisions = new LinkedList<>();

    public RigidBody bulletRigidbody;
    public MotionState motionState;
    public Vector3f localInertia;
    public GImpactMeshShape gImpactMeshShape;
    /**
     * Engine-side velocity; prePhysic pushes it into Bullet in TransformOnly and ByDirectional,
     * and posPhysic overwrites it from Bullet in PhysicOnly and ByDirectional.
     */
    public Vector3 velocity = new Vector3();
    /**
     * Reused buffer for the Bullet-side linear velocity, so prePhysic and posPhysic allocate no
     * vector for it.
     */
    public Vector3f physicsVelocity = new Vector3f();

    public Vector3 angularVelocity = new Vector3();
    public Vector3f physicsAngularVelocity = new Vector3f();

    public float lastSentMass = 0;
    /**
     * Send caches for friction and damping; -9999 can never equal a value clamped to 0..1, so the
     * first prePhysic after attaching always sends both.
     */
    public float lastSentFriction = -9999;
    public float lastSentLDamping = -9999;
    public float lastSentDamping = -9999;

    private boolean scheduleRefreshCompoound=false;
    private int shapesCount;

    /**
     * True once the body is in the dynamics world; it chooses the update path and is what
     * isEnabled reports.
     */
    private boolean onPhysics=false;

    private VehiclePhysics vehiclePhysics;

    public RigidbodyGimpacTest() {
    }

    public RigidbodyGimpacTest(float m) {
        this.mass = m;
    }

    /**
     * The given Freeze object is stored by reference; clone passes a copy so the two components do
     * not share toggles.
     */
    public RigidbodyGimpacTest(float m, boolean g, Freeze freeze, float frct, float lDamp, float angularDamp, Directional directional){
        this.mass = m;
        this.useGravity = g;
        this.freeze = freeze;
        this.friction = frct;
        this.linearDamping = lDamp;
        this.angularDamping = angularDamp;
        this.physicsDirectional = directional;
    }

    /**
     * The two checks are not an else pair, but after attaching the flag is true, so only one
     * branch runs per call; while the shape is null nothing happens and the attach is retried on
     * every update.
     */
    @Override
    public void update(GameObject gameObject) {
        super.update(gameObject);
        if (onPhysics) {
            Engine.tempPhysicsObjs++;
            prePhysic();
        }

        if (!onPhysics) {
            if (gImpactMeshShape != null) {

                System.out.println("RB GIMPAC ATTACH");


                // addToPhysics must come first, because prePhysic uses bulletRigidbody and
                // localInertia, which it creates.
                addToPhysics();
                prePhysic();
                onPhysics = true;
            }
        }
    }

    /**
     * Resets the send caches so that, when update re-attaches a fresh body, friction and damping
     * are sent again.
     */
    private void RemoveRigidbodyFromPhysics(){
        Engine.physicsEngine.dynamicsWorld.removeRigidBody(bulletRigidbody);
        onPhysics = false;
        scheduleRefreshCompoound = false;
        lastSentMass = 0;
        lastSentFriction = -9999;
        lastSentLDamping = -9999;
        lastSentDamping = -9999;
    }

    @Override
    public void disabledUpdate(GameObject gameObject) {
        super.disabledUpdate(gameObject);
        if(onPhysics)
            RemoveRigidbodyFromPhysics();
    }

    public void prePhysic() {
        // Works on a local copy: a stored mass of 0 or -2 becomes 1 for Bullet while the field
        // keeps its value.
        float mass = this.mass;

        if (mass <= 0) {
            mass = 1;
        }

        // Example: friction 1.4 clamps to 1, is sent once, and is skipped on later frames until
        // the clamped value changes.
        float f = Mathf.clamp(0f, friction, 1f);

        if(lastSentFriction != f){
            this.bulletRigidbody.setFriction(f);
            lastSentFriction = f;
        }

        float d = Mathf.clamp(0f, linearDamping, 1f);
        float ad = Mathf.clamp(0f, angularDamping, 1f);

        // A change in either value resends both, since setDamping takes linear and angular damping
        // together.
        if(lastSentDamping != ad || lastSentLDamping != d) {
            this.bulletRigidbody.setDamping(d, ad);
            lastSentDamping = ad;
            lastSentLDamping = d;
        }

        bulletRigidbody.setCollisionShape(gImpactMeshShape);

        // Inertia is recomputed from mass every frame, so a mass edit in the inspector reaches
        // Bullet on the next update.
        if (gameObject.transform.getState() != Transform.State.STATIC) {
            gImpactMeshShape.calculateLocalInertia(mass, localInertia);
            this.bulletRigidbody.setMassProps(mass, localInertia);
            bulletRigidbody.updateInertiaTensor();
        } else {
            // Static objects get infinite mass so they are not moved by the simulation
            gImpactMeshShape.calculateLocalInertia(Float.POSITIVE_INFINITY, localInertia);
            this.bulletRigidbody.setMassProps(Float.POSITIVE_INFINITY, localInertia);
            bulletRigidbody.updateInertiaTensor();
        }


        // Example: world gravity (0, -9.8, 0) with multiplier (1, 2, 1) gives (0, -19.6, 0); with
        // freeze.PY set, the y value sent is 0.
        if (useGravity) {
            if (bulletGravity == null)
                bulletGravity = new Vector3f();

            // Called only for its lazy initialisation, so gravityMultiplier is non-null before its
            // components are read.
            this.getGravityMultiplier();

            bulletGravity.x = Core.worldController.loadedWorld.getPhysicsSettings().getEnabledGravity().x * gravityMultiplier.x;
            bulletGravity.y = Core.worldController.loadedWorld.getPhysicsSettings().getEnabledGravity().y * gravityMultiplier.y;
            bulletGravity.z = Core.worldController.loadedWorld.getPhysicsSettings().getEnabledGravity().z * gravityMultiplier.z;

            bulletRigidbody.setGravity(new Vector3f(
                    freeze.PX ? 0 : bulletGravity.x,
                    freeze.PY ? 0 : bulletGravity.y,
                    freeze.PZ ? 0 : bulletGravity.z
            ));
        } else {
            // With gravity off the body gets zero gravity of its own, which replaces the world
            // value.
            bulletRigidbody.setGravity(new Vector3f(0, 0, 0));
        }

        // Clearing here, before the step, leaves the list holding only entries added afterwards
        // through addCollision.
        clearCollisions();
        // TransformOnly and ByDirectional push engine state into Bullet; PhysicOnly skips this
        // block, so Bullet keeps its own pose and velocity.
        if (this.getPhysicsDirectional() == Directional.ByDirectional || this.getPhysicsDirectional() == Directional.TransformOnly) {
            if (gameObject.transform.getState() != Transform.State.STATIC) {
                // Called for lazy initialisation so velocity is non-null; the same holds for
                // getAngularVelocity below.
                getVelocity();
                // Frozen position axes send zero velocity, and frozen rotation axes below send
                // zero angular velocity.
                this.physicsVelocity.set(freeze.PX ? 0 : velocity.x, freeze.PY ? 0 : velocity.y, freeze.PZ ? 0 : velocity.z);
                this.bulletRigidbody.setLinearVelocity(physicsVelocity);

                getAngularVelocity();
                this.physicsAngularVelocity.set(freeze.RX ? 0 : angularVelocity.x, freeze.RY ? 0 : angularVelocity.y, freeze.RZ ? 0 : angularVelocity.z);
                this.bulletRigidbody.setAngularVelocity(physicsAngularVelocity);
            } else {
                physicsVelocity.set(0, 0, 0);
                this.bulletRigidbody.setLinearVelocity(physicsVelocity);

                physicsAngularVelocity.set(0, 0, 0);
                this.bulletRigidbody.setAngularVelocity(physicsAngularVelocity);
            }

            // The current world transform is read first, so only origin and rotation are
            // overwritten before it is written back.
            com.bulletphysics.linearmath.Transform transform = new com.bulletphysics.linearmath.Transform();
            bulletRigidbody.getWorldTransform(transform);

            Vector3 gpos = gameObject.transform.getPosition();
            transform.origin.x = gpos.x;
            transform.origin.y = gpos.y;
            transform.origin.z = gpos.z;
            // Any exception or assertion while converting the rotation is swallowed; the position
            // is still applied and the body keeps its previous rotation.
            try {
                transform.setRotation(gameObject.transform.getRotation().toQuat4f(tmpQuat4f));
            } catch (Exception | AssertionError ignore) {
            }
            bulletRigidbody.setWorldTransform(transform);
        }
    }

    @Override
    public void posPhysic() {
        super.posPhysic();
        if (this.getPhysicsDirectional() == Directional.ByDirectional || this.getPhysicsDirectional() == Directional.PhysicOnly) {
            com.bulletphysics.linearmath.Transform transform = new com.bulletphysics.linearmath.Transform();
            this.bulletRigidbody.getWorldTransform(transform);

            // Writes into the transform's existing position vector in place rather than replacing
            // it.
            this.gameObject.transform.getPosition().set(transform.origin);

            Quat4f rotation = new Quat4f();
            transform.getRotation(rotation);
            this.gameObject.transform.getRotation().set(rotation);
            this.bulletRigidbody.getLinearVelocity(physicsVelocity);
            this.velocity.set(physicsVelocity);

            this.bulletRigidbody.getAngularVelocity(physicsAngularVelocity);
            this.angularVelocity.set(physicsAngularVelocity);
        }

        if(this.vehiclePhysics!=null)
            this.vehiclePhysics.posPhysic();
    }


    /**
     * Scratch quaternion shared by addToPhysics and prePhysic for rotation conversion.
     */
    private Quat4f tmpQuat4f = new Quat4f();

    /**
     * Builds the motion state at the object's current pose, computes inertia, creates the rigid
     * body and registers it; prePhysic adjusts its properties afterwards.
     */
    private void addToPhysics() {
        float mass = this.mass;

        if (mass <= 0) {
            mass = 1;
        }

        // In Bullet a mass of zero makes the body static.
        if (gameObject.transform.getState() == Transform.State.STATIC)
            mass = 0;

        com.bulletphysics.linearmath.Transform transform = new com.bulletphysics.linearmath.Transform();
        transform.setIdentity();
        transform.origin.set(gameObject.transform.getPosition().toVector3f());
        transform.setRotation(gameObject.transform.getRotation().clone().toQuat4f(tmpQuat4f));
        motionState = new DefaultMotionState(transform);

        // Static objects keep zero local inertia; other objects get inertia from the mesh and the
        // adjusted mass.
        localInertia = new Vector3f(0, 0, 0);
        if (gameObject.transform.getState() != Transform.State.STATIC) {
            gImpactMeshShape.calculateLocalInertia(mass, localInertia);
            gImpactMeshShape.setLocalScaling(new Vector3f(1,1,1));
        }

        bulletRigidbody = new RigidBody(mass, motionState, gImpactMeshShape, localInertia);
        // Stores this component on the Bullet body so code holding only the Bullet object can
        // reach it.
        bulletRigidbody.setUserPointer(this);
        Engine.physicsEngine.dynamicsWorld.addRigidBody(bulletRigidbody);
        // Besides the dynamics world, the body is also registered in the physics engine's list of
        // running objects.
        Engine.physicsEngine.addRunningObject(this);

        if (gameObject.transform.getState() == Transform.State.STATIC)
            this.bulletRigidbody.setActivationState(CollisionObject.DISABLE_DEACTIVATION);
        else
            this.bulletRigidbody.setActivationState(CollisionObject.DISABLE_DEACTIVATION);

        clearCollisions();
    }

    /**
     * Divides by mass and adds the result straight to velocity, an instant change with no time
     * step; mass 2 with force (4, 0, 0) adds 2 to velocity.x, and Bullet sees it at the next
     * prePhysic.
     */
    public void addForce(float x, float y, float z) {
        float m = 1f / (this.mass <= 0 ? 1 : this.mass);
        this.velocity.x += x * m;
        this.velocity.y += y * m;
        this.velocity.z += z * m;
    }

    /**
     * A null vector is ignored; otherwise it is the same mass-scaled change as the three-float
     * overload.
     */
    public void addForce(Vector3 point) {
        if (point != null) {
            float m = 1f / (this.mass <= 0 ? 1 : this.mass);
            this.velocity.x += point.x * m;
            this.velocity.y += point.y * m;
            this.velocity.z += point.z * m;
        }

    }

    /**
     * Unlike addForce, adds the values unscaled by mass.
     */
    public void addVelocity(float x, float y, float z) {
        this.velocity.x += x;
        this.velocity.y += y;
        this.velocity.z += z;
    }

    public void addVelocity(Vector3 point) {
        this.velocity.addLocal(point);
    }

    /**
     * Recreates the list when it is null, so callers always get a list they can add to.
     */
    public List<Collision> getCollisions() {
        if (collisions == null)
            collisions = new LinkedList<>();
        return collisions;
    }

    @Override
    public void addCollision(Collision collision) {
        // Called for its lazy initialisation so the add below never meets a null list.
        this.getCollisions();
        collisions.add(collision);
    }

    @Override
    public void clearCollisions() {
        if (collisions != null) {
            if (collisions.size() > 0)
                collisions.clear();
        }
    }

    @Override
    public void onDeletedCollider() {
        super.onDeletedCollider();
        scheduleRefreshCompoound=true;
    }

    /**
     * Lazily recreates the vector when it is null; getVelocity below works the same way.
     */
    public Vector3 getAngularVelocity() {
        if (angularVelocity == null)
            angularVelocity = new Vector3();
        return angularVelocity;
    }

    /**
     * Replaces the reference; posPhysic later writes into whatever object is stored here.
     */
    public void setAngularVelocity(Vector3 angularVelocity) {
        this.angularVelocity = angularVelocity;
    }

    public Vector3 getVelocity() {
        if (velocity == null)
            velocity = new Vector3();
        return velocity;
    }

    public void setVelocity(Vector3 velocity) {
        this.velocity = velocity;
    }

    /**
     * prePhysic pushes transform state into Bullet for TransformOnly and ByDirectional, and
     * posPhysic pulls it back for PhysicOnly and ByDirectional.
     */
    public enum Directional {
        PhysicOnly, TransformOnly, ByDirectional
    }

    /**
     * Returns the constant's name, matching the labels in the inspector dropdown, so it can mark
     * the current choice.
     */
    public String getDirectionalName(){
        return this.physicsDirectional == Directional.PhysicOnly ? "PhysicOnly" : this.physicsDirectional == Directional.TransformOnly ? "TransformOnly" : this.physicsDirectional == Directional.ByDirectional ? "ByDirectional" : "PhysicOnly";
    }

    /**
     * A null value is replaced by ByDirectional and stored, so later reads of the field see it
     * too.
     */
    public Directional getPhysicsDirectional() {
        if(physicsDirectional==null)
            physicsDirectional=Directional.ByDirectional;
        return physicsDirectional;
    }

    public Vector3 getGravityMultiplier() {
        if(gravityMultiplier==null)
            gravityMultiplier=new Vector3(1);
        return gravityMultiplier;
    }

    @Override
    public List<InsEntry> getInspectorEntries(Context ctx) {
        List<InsEntry> data = new LinkedList<>();

        if (ctx == null) {
            return data;
        }

        data.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable v) {
                if (v != null) {
                    mass = v.float_value;
                }
            }

            @Override
            public Variable get() {
                // The mass is handed to the editor as a string built from the float.
                return new Variable("", mass + "");
            }
        }, ctx.getResources().getString(R.string.activity_editor_inspector_rigidbody_mass), InsEntry.Type.SLFloat));

        // The group header's toggle is bound to useGravity; its child vector editor is bound to
        // the gravityMultiplier object itself, with (1) as its default.
        InsEntry gravity = new InsEntry(new InsComponent("Gravity", useGravity, new InsEntryCallBack() {
            @Override
            public void set(Variable v) {
                if (v != null) {
                    useGravity = v.booolean_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", Boolean.valueOf(useGravity));
            }
        }));
        gravity.insComponent.topbarColor = R.color.mp_back;

        gravity.insComponent.entries.add(EntryUtils.createVector3Component("Gravity multiplier",gravityMultiplier,new Vector3(1)));


        data.add(gravity);

        // Raw values are stored as typed; clamping happens only in prePhysic, so an entered 3 is
        // shown as 3 but acts as 1.
        InsEntry physicsData = new InsEntry(new InsComponent("Physics", true));
        physicsData.insComponent.topbarColor = R.color.mp_back;

        physicsData.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable v) {
                if (v != null) {
                    friction = v.float_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", friction + "");
            }
        }, "Friction", InsEntry.Type.SLFloat));

        physicsData.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable v) {
                if (v != null) {
                    linearDamping = v.float_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", linearDamping + "");
            }
        }, "Linear Damping", InsEntry.Type.SLFloat));

        physicsData.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable v) {
                if (v != null) {
                    angularDamping = v.float_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", angularDamping + "");
            }
        }, "Angular Damping", InsEntry.Type.SLFloat));


        data.add(physicsData);

        // This local variable shadows the freeze field, which is why the callbacks reach the field
        // through RigidbodyGimpacTest.this.
        InsEntry freeze = new InsEntry(new InsComponent("Freeze", true));
        freeze.insComponent.topbarColor = R.color.mp_back;

        freeze.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable v) {
                if (v != null) {
                    RigidbodyGimpacTest.this.freeze.PX = v.booolean_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", RigidbodyGimpacTest.this.freeze.PX? "true" : "false");
            }
        }, ctx.getResources().getString(R.string.activity_editor_inspector_rigidbody_freezepx), InsEntry.Type.SLBoolean));

        freeze.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable v) {
                if (v != null) {
                    RigidbodyGimpacTest.this.freeze.PY = v.booolean_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", RigidbodyGimpacTest.this.freeze.PY? "true" : "false");
            }
        }, ctx.getResources().getString(R.string.activity_editor_inspector_rigidbody_freezepy), InsEntry.Type.SLBoolean));

        freeze.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable v) {
                if (v != null) {
                    RigidbodyGimpacTest.this.freeze.PZ = v.booolean_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", RigidbodyGimpacTest.this.freeze.PZ? "true" : "false");
            }
        }, ctx.getResources().getString(R.string.activity_editor_inspector_rigidbody_freezepz), InsEntry.Type.SLBoolean));

        freeze.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable v) {
                if (v != null) {
                    RigidbodyGimpacTest.this.freeze.RX = v.booolean_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", RigidbodyGimpacTest.this.freeze.RX? "true" : "false");
            }
        }, ctx.getResources().getString(R.string.activity_editor_inspector_rigidbody_freezerx), InsEntry.Type.SLBoolean));

        freeze.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable v) {
                if (v != null) {
                    RigidbodyGimpacTest.this.freeze.RY = v.booolean_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", RigidbodyGimpacTest.this.freeze.RY? "true" : "false");
            }
        }, ctx.getResources().getString(R.string.activity_editor_inspector_rigidbody_freezery), InsEntry.Type.SLBoolean));

        freeze.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable v) {
                if (v != null) {
                    RigidbodyGimpacTest.this.freeze.RZ = v.booolean_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", RigidbodyGimpacTest.this.freeze.RZ? "true" : "false");
            }
        }, ctx.getResources().getString(R.string.activity_editor_inspector_rigidbody_freezerz), InsEntry.Type.SLBoolean));

        data.add(freeze);


        List<String> t = new ArrayList<>();
        t.add("PhysicOnly");// Physic -> Transform
        t.add("TransformOnly");// Transform -> Physic
        t.add("ByDirectional");// Physic <-> Transform

        data.add(new InsEntry("Physics Directional",12));
        // Indices 0, 1 and 2 map to the labels in t in order, and any other index leaves the
        // setting unchanged; get returns null, and getDirectionalName supplies the shown
        // selection.
        data.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable v) {
                if (v != null) {
                    if (v.int_value == 0) {
                        physicsDirectional = Directional.PhysicOnly;
                    } else if (v.int_value == 1) {
                        physicsDirectional = Directional.TransformOnly;
                    } else if (v.int_value == 2) {
                        physicsDirectional = Directional.ByDirectional;
                    }
                }
            }

            @Override
            public Variable get() {
                return null;
            }
        }, getDirectionalName(), t));

        data.add(new InsEntry("Colliders "+shapesCount,12));

        return data;
    }

    @Override
    public PhysicsController clone() {
        RigidbodyGimpacTest r = new RigidbodyGimpacTest(mass,useGravity,freeze.clone(),friction,linearDamping,angularDamping,physicsDirectional);
        r.getGravityMultiplier().set(getGravityMultiplier());
        return r;
    }

    @Override
    public Type getType() {
        return Type.Rigidbody;
    }

    @Override
    public void reset() {
        super.reset();
        onPhysics=false;
    }

    @Override
    public Freeze getFreeze() {
        return freeze;
    }

    @Override
    public boolean isEnabled() {
        return this.onPhysics;
    }

    @Override
    public CollisionObject getBulletObject() {
        return this.bulletRigidbody;
    }

    @Override
    public void turnGarbage() {
        if(onPhysics){
            if(Engine.physicsEngine.dynamicsWorld != null){
                try{
                    Engine.physicsEngine.dynamicsWorld.removeRigidBody(bulletRigidbody);
                }catch(Exception ignore){
                    ignore.printStackTrace();
                }
            }
            onPhysics=false;
        }
        super.turnGarbage();
    }

    @Override
    public int getColor() {
        return R.color.inspector_physics;
    }

    @Override
    public String getTittle() {
        return "Gimpac";
    }
}
