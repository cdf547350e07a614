/*
 * Drives a Bullet physics world once per frame: update steps the simulation, records penetrating
 * contacts on each PhysicsController, copies physics state back onto game objects and prunes dead
 * entries. The world is built in the constructor. A dispatcher listener and the layers controller
 * decide which pairs collide, and an internal tick callback zeroes the frozen velocity axes of
 * bodies in contact. Controllers are tracked weakly through RunningObject entries in a
 * synchronized list. Garbage or collected ones are queued in toDeleteRunningObjects, and
 * runToDelet removes them in one batch after each pass.
 */
package com.valrerix.enginestable.Engines.Physics;

import com.CalraFen.Utils.CollisionDispatcherListener;
import com.bulletphysics.collision.broadphase.BroadphaseInterface;
import com.bulletphysics.collision.broadphase.DbvtBroadphase;
import com.bulletphysics.collision.broadphase.Dispatcher;
import com.valrerix.enginestable.Engines.Physics.Objects.CollisionDispatcher;
import com.bulletphysics.collision.dispatch.CollisionObject;
import com.valrerix.enginestable.Engines.Physics.Objects.DefaultCollisionConfiguration;
import com.bulletphysics.collision.dispatch.GhostPairCallback;
import com.bulletphysics.collision.narrowphase.ManifoldPoint;
import com.bulletphysics.collision.narrowphase.PersistentManifold;
import com.valrerix.enginestable.Engines.Physics.Objects.DiscreteDynamicsWorld;
import com.bulletphysics.dynamics.DynamicsWorld;
import com.bulletphysics.dynamics.InternalTickCallback;
import com.bulletphysics.dynamics.RigidBody;
import com.bulletphysics.dynamics.constraintsolver.ConstraintSolver;
import com.bulletphysics.dynamics.constraintsolver.SequentialImpulseConstraintSolver;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.PhysicsController;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.Utils.Collision;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.Utils.Freeze;
import com.valrerix.enginestable.Engines.Engine.Time;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.World.Settings.PhysicsSettings;
import com.valrerix.enginestable.Engines.Engine.World.World;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.vecmath.Vector3f;

public class PhysicsEngine {
    public DiscreteDynamicsWorld dynamicsWorld;
    public DefaultCollisionConfiguration collisionConfiguration;
    public Dispatcher dispatcher;
    public BroadphaseInterface broadphase;
    public ConstraintSolver solver;
    public int lastFrameFPS = -1;
    /**
     * Counts the stepSimulation calls started in the last ForceReSimulation frame; SlowDown mode
     * leaves it unchanged.
     */
    public int lastFrameSimulations;
    private PhysicsLayers physicsLayers;
    /**
     * synchronizedList makes single calls atomic, but index loops over it need the list's own
     * lock, which setTransformations and runToDelet take.
     */
    public final List<RunningObject> runningObjs = Collections.synchronizedList(new ArrayList<RunningObject>());
    /**
     * Entries are queued here during a pass and removed from runningObjs together, so the list
     * does not shrink while it is being indexed.
     */
    public final List<RunningObject> toDeleteRunningObjects = Collections.synchronizedList(new ArrayList<RunningObject>());

    /**
     * The world exists once construction finishes; update still rebuilds it if dynamicsWorld is
     * ever null.
     */
    public PhysicsEngine() {
        dynamicsWorld = null;
        start();
    }

    /**
     * PhysicsLayers must be created before the dispatcher because the dispatcher is given its
     * layersController.
     */
    private void createWorld() {

        broadphase = new DbvtBroadphase();
        collisionConfiguration = new DefaultCollisionConfiguration();

        // A pair is considered only if at least one side is a rigid body or a character body, so
        // two objects of other types never collide. Both user pointers must be non-null
        // PhysicsController instances, or the cast or getType call throws.
        collisionConfiguration.setListener(new CollisionDispatcherListener() {
            @Override
            public boolean needsCollision(CollisionObject o1, CollisionObject o2) {
                PhysicsController physicsController = (PhysicsController) o1.getUserPointer();
                PhysicsController physicsController1 = (PhysicsController) o2.getUserPointer();

                boolean c1 = physicsController.getType() == PhysicsController.Type.Rigidbody;
                boolean c2 = physicsController.getType() == PhysicsController.Type.Characterbody;
                boolean c3 = physicsController1.getType() == PhysicsController.Type.Rigidbody;
                boolean c4 = physicsController1.getType() == PhysicsController.Type.Characterbody;
                return c1 || c2 || c3 || c4;
            }
        });

        physicsLayers = new PhysicsLayers();
        dispatcher = new CollisionDispatcher(collisionConfiguration, physicsLayers.layersController);
        solver = new SequentialImpulseConstraintSolver();
        dynamicsWorld = new DiscreteDynamicsWorld(dispatcher, broadphase, solver, collisionConfiguration);
        dynamicsWorld.setDebugDrawer(null);
        // Ghost objects need this pair callback on the broadphase cache to track their overlaps.
        broadphase.getOverlappingPairCache().setInternalGhostPairCallback(new GhostPairCallback());
        // For each manifold that has a penetrating point, zeroes the linear and angular axes that
        // each side's Freeze marks, so the collision response cannot move a frozen axis.
        dynamicsWorld.setInternalTickCallback(new InternalTickCallback() {
            // These scratch vectors are reused for both bodies and every manifold instead of
            // allocating new ones.
            private final Vector3f velocity = new Vector3f();
            private final Vector3f angular = new Vector3f();

            @Override
            public void internalTick(DynamicsWorld world, float timeStep) {

                Dispatcher dispatcher = world.getDispatcher();
                int numManifolds = dispatcher.getNumManifolds();
                for (int i = 0; i < numManifolds; i++) {
                    PersistentManifold contactManifold = dispatcher.getManifoldByIndexInternal(i);
                    // Stays null when body0 is not a RigidBody, which skips the freeze step for
                    // that side.
                    RigidBody rigidBody = null;
                    PhysicsController physicsController = null;
                    try {
                        CollisionObject c1 = (CollisionObject) contactManifold.getBody0();
                        if (c1 instanceof RigidBody) {
                            rigidBody = (RigidBody) c1;
                            physicsController = (PhysicsController) c1.getUserPointer();
                        }
                    } catch (Exception ignore) {
                        ignore.printStackTrace();
                    }


                    RigidBody rigidBody1 = null;
                    PhysicsController physicsController1 = null;
                    try {
                        CollisionObject c2 = (CollisionObject) contactManifold.getBody1();
                        if (c2 instanceof RigidBody) {
                            rigidBody1 = (RigidBody) c2;
                            physicsController1 = (PhysicsController) c2.getUserPointer();
                        }
                    } catch (Exception ignore) {
                        ignore.printStackTrace();
                    }

                    // Only a negative distance, meaning penetration, counts; points that are close
                    // but separated are ignored.
                    boolean hasContact = false;
                    for (int j = 0; j < contactManifold.getNumContacts(); j++) {
                        ManifoldPoint manifoldPoint = contactManifold.getContactPoint(j);
                        if (manifoldPoint.getDistance() < 0f) {
                            hasContact = true;
                            break;
                        }
                    }

                    if (hasContact) {
                        if (physicsController != null) {
                            Freeze freeze = physicsController.getFreeze();
                            if (freeze != null) {

                                // Example: with only PY and RX set, linear velocity (2,-5,1)
                                // becomes (2,0,1) and angular velocity (0.3,0,4) becomes (0,0,4).
                                rigidBody.getLinearVelocity(velocity);
                                velocity.x = freeze.PX ? 0 : velocity.x;
                                velocity.y = freeze.PY ? 0 : velocity.y;
                                velocity.z = freeze.PZ ? 0 : velocity.z;
                                rigidBody.setLinearVelocity(velocity);

                                rigidBody.getAngularVelocity(angular);
                                angular.x = freeze.RX ? 0 : angular.x;
                                angular.y = freeze.RY ? 0 : angular.y;
                                angular.z = freeze.RZ ? 0 : angular.z;
                                rigidBody.setAngularVelocity(angular);
                            }
                        }

                        if (physicsController1 != null) {
                            Freeze freeze = physicsController1.getFreeze();
                            if (freeze != null) {

                                rigidBody1.getLinearVelocity(velocity);
                                velocity.x = freeze.PX ? 0 : velocity.x;
                                velocity.y = freeze.PY ? 0 : velocity.y;
                                velocity.z = freeze.PZ ? 0 : velocity.z;
                                rigidBody1.setLinearVelocity(velocity);

                                rigidBody1.getAngularVelocity(angular);
                                angular.x = freeze.RX ? 0 : angular.x;
                                angular.y = freeze.RY ? 0 : angular.y;
                                angular.z = freeze.RZ ? 0 : angular.z;
                                rigidBody1.setAngularVelocity(angular);
                            }
                        }
                    }
                }
            }
        }, null);
        dynamicsWorld.setUpdateAABBsEveryStep(true);
        dynamicsWorld.setParallelActions(false);
    }

    /**
     * Builds a completely new world; objects added to the previous world are not carried over.
     */
    public void start() {
        createWorld();
    }


    public void update(World worldObj) {


        // Nothing runs unless the scaled delta is strictly between 0 and 1 second, so a paused
        // frame or a stall of a second or more is neither simulated nor synced.
        if (Time.getScaledDeltaTime() < 1 && Time.getScaledDeltaTime() > 0) {
            if (dynamicsWorld == null)
                createWorld();

            // Layers are refreshed before stepping so the dispatcher filters pairs with the
            // current settings.
            physicsLayers.update(worldObj);
            final PhysicsSettings physicsSettings = worldObj.getPhysicsSettings();
            // A mode not matched by either case steps nothing, but collisions, transforms and
            // deletions below are still processed.
            switch (physicsSettings.getLowFPSMode()) {
                case ForceReSimulation:

                    // The period of the minimal FPS, e.g. 0.05 s at 20. A MinimalFPS of 0 gives
                    // Infinity, so the single-step branch below is taken.
                    final float maxFps = 1f / physicsSettings.getForceReSimulationMode_MinimalFPS();

                    if (Time.getScaledDeltaTime() > maxFps) {
                        // Minimum-FPS periods in the delta, rounded up; 0.125 s at 20 FPS
                        // gives 3.
                        int maxFpsSimulations = (int) Math.ceil(Time.getScaledDeltaTime() / maxFps);

                        // Counted per step rather than set to maxFpsSimulations, so an exception
                        // mid-loop leaves the number of steps actually started.
                        lastFrameSimulations = 0;

                        try {
                            // Each step covers delta/n, so the loop spans the whole delta; 0.125 s
                            // with n=3 gives three steps of about 0.0417 s.
                            float time = Time.getScaledDeltaTime() / maxFpsSimulations;
                            for (int i = 0; i < maxFpsSimulations; i++) {
                                lastFrameSimulations++;
                                dynamicsWorld.stepSimulation(time, 0, time);
                            }
                        } catch (AssertionError e) {
                            System.out.println("PhysicsSimulation error: assertion error");
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                    } else {
                        try {
                            // The frame is no longer than the minimal-FPS period, so one step of
                            // the full delta is taken.
                            lastFrameSimulations = 1;

                            dynamicsWorld.stepSimulation(Time.getScaledDeltaTime(), 0, Time.getScaledDeltaTime());
                        } catch (AssertionError e) {
                            System.out.println("PhysicsSimulation error: assertion error");
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                case SlowDown:
                    try {


                        // Compared with the unscaled delta, so time scaling does not change which
                        // branch runs.
                        float maxFps2 = 1f / physicsSettings.getSlowMode_MinimalFPS();
                        if (Time.getUnscaledDeltaTime() >= maxFps2) {
                            // On a slow frame, Bullet takes at most one fixed substep of maxFps2,
                            // so the world lags real time. For example, a 0.2 s frame at
                            // MinimalFPS 20 advances at most 0.05 s.
                            dynamicsWorld.stepSimulation(Time.getScaledDeltaTime(), 1, maxFps2);
                        } else {
                            dynamicsWorld.stepSimulation(Time.getScaledDeltaTime(), 0, Time.getScaledDeltaTime());
                        }
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }
                    break;
            }


            // Order matters: collisions are read from the manifolds of the step just taken,
            // transforms are copied next, and deletions queued by setTransformations are applied
            // last.
            getCollisions();
            setTransformations();
            runToDelet();

        }
    }


    /**
     * Maintenance pass with no stepping: it keeps layers current and removes the bodies of garbage
     * game objects from the world.
     */
    public void stoppedUpdate(World world) {
        physicsLayers.update(world);
        for (int i = 0; i < runningObjs.size(); i++) {
            RunningObject runningObject = runningObjs.get(i);
            if (runningObject != null) {

                PhysicsController physicsController = runningObject.physicsControllerWeakReference.get();
                if (physicsController != null) {

                    // The controller is alive but its game object is garbage, so its body leaves
                    // the world before the entry is queued.
                    if (ObjectUtils.isGarbage(physicsController.gameObject)) {

                        if (physicsController.getBulletObject() != null) {
                            // Rigid bodies go through removeRigidBody so the world also drops them
                            // from its rigid-body list; other objects use removeCollisionObject.
                            if (physicsController.getBulletObject() instanceof RigidBody)
                                dynamicsWorld.removeRigidBody((RigidBody) physicsController.getBulletObject());
                            else dynamicsWorld.removeCollisionObject(physicsController.getBulletObject());
                        }
                        toDeleteRunningObjects.add(runningObject);
                    }

                } else {
                    // The controller was collected; only the stale entry is dropped, and no body
                    // is removed here.
                    toDeleteRunningObjects.add(runningObject);
                }

            }

        }

        // Applied after the loop so indices stay valid while iterating.
        runToDelet();
    }

    /**
     * Copies each live controller's physics state onto its game object through posPhysics, with
     * the same garbage handling as stoppedUpdate. Holding the list lock keeps adds out while
     * indexing.
     */
    public void setTransformations() {
        synchronized (runningObjs) {
            for (int i = 0; i < runningObjs.size(); i++) {
                RunningObject runningObject = runningObjs.get(i);
                if (runningObject != null) {

                    PhysicsController physicsController = runningObject.physicsControllerWeakReference.get();
                    if (physicsController != null) {

                        if (ObjectUtils.notGarbage(physicsController.gameObject)) {
                            // All three must be present; a controller with no body yet is skipped
                            // but kept.
                            if (physicsController.getBulletObject() != null && physicsController.gameObject != null && physicsController.gameObject.getObjectPhysics() != null)
                                physicsController.gameObject.getObjectPhysics().posPhysics(physicsController.gameObject);
                        } else {
                            if (physicsController.getBulletObject() != null) {
                                if (physicsController.getBulletObject() instanceof RigidBody)
                                    dynamicsWorld.removeRigidBody((RigidBody) physicsController.getBulletObject());
                                else dynamicsWorld.removeCollisionObject(physicsController.getBulletObject());
                            }
                            toDeleteRunningObjects.add(runningObject);
                        }

                    } else {
                        toDeleteRunningObjects.add(runningObject);
                    }

                }

            }
        }
    }

    /**
     * Takes the queue lock and then the list lock; code taking both must use this order.
     * RunningObject keeps identity equality, so removeAll drops exactly the queued wrappers.
     */
    private void runToDelet() {
        synchronized (toDeleteRunningObjects) {
            synchronized (runningObjs) {

                runningObjs.removeAll(toDeleteRunningObjects);
                toDeleteRunningObjects.clear();
            }
        }
    }

    /**
     * Returns early when a live entry already wraps the same controller by identity, so repeat
     * calls create no duplicates. A null controller skips the check and is added; the next pass
     * queues that entry for deletion.
     */
    public void addRunningObject(PhysicsController physicsController) {


        if (physicsController != null) {
            for (int i = 0; i < runningObjs.size(); i++) {
                RunningObject runningObj = runningObjs.get(i);
                if (runningObj != null) {
                    if (runningObj.physicsControllerWeakReference.get() != null) {
                        if (runningObj.physicsControllerWeakReference.get() == physicsController) {
                            return;
                        }
                    }
                }
            }
        }
        runningObjs.add(new RunningObject(physicsController));


    }

    /**
     * Records one Collision on each side of every manifold with a penetrating point, built only
     * from the first such point. Both sides get pointA and the same impulse, but B receives the
     * negated normal, so normalWorldOnB (0,1,0) gives A (0,1,0) and B (0,-1,0).
     */
    private void getCollisions() {
        Dispatcher dispatcher = dynamicsWorld.getDispatcher();
        int manifoldCount = dispatcher.getNumManifolds();

        for (int i = 0; i < manifoldCount; i++) {
            PersistentManifold persistentManifold = dispatcher.getManifoldByIndexInternal(i);

            // A user pointer of another type throws ClassCastException here.
            PhysicsController objA = (PhysicsController) ((CollisionObject) persistentManifold.getBody0()).getUserPointer();
            PhysicsController objB = (PhysicsController) ((CollisionObject) persistentManifold.getBody1()).getUserPointer();

            // Pairs where either side has no controller are skipped.
            if (objA == null || objB == null) continue;

            boolean contact = false;
            Vector3f normal = null, pointA = null;
            float force = 0;
            for (int j = 0; j < persistentManifold.getNumContacts(); ++j) {
                ManifoldPoint manifoldPoint = persistentManifold.getContactPoint(j);
                if (manifoldPoint.getDistance() < 0f) {
                    normal = manifoldPoint.normalWorldOnB;
                    pointA = manifoldPoint.positionWorldOnA;
                    force = manifoldPoint.appliedImpulse;
                    contact = true;
                    break;
                }
            }

            if (contact) {
                objA.addCollision(new Collision(objB.gameObject, objB, new Vector3(normal), new Vector3(pointA), force));
                objB.addCollision(new Collision(objA.gameObject, objA, new Vector3(-(normal.x), -(normal.y), -(normal.z)), new Vector3(pointA), force));
            }
        }
    }

}
