/*
 * Casts a game-level Ray into a JBullet dynamics world and turns the closest hit into a LaserHit
 * that names the hit GameObject. Both entry points build a world-space segment from the ray's
 * origin and scaled direction, test it with a layer-filtered ClosestRayResultCallback, and map the
 * hit collision object back to its PhysicsController through the user pointer. traceRay first
 * steps the world once with gravity set to zero; traceRayRuntime tests the world as it is. Scratch
 * vectors are kept per thread, and failures are logged or printed and end in a null result.
 */
package com.valrerix.enginestable.Engines.Physics.Objects;

import com.CalraFen.Layers.Layer;
import com.CalraFen.Layers.LayersController;
import com.bulletphysics.dynamics.DynamicsWorld;
import com.valrerix.enginestable.Core.Components.Console.Console;
import com.valrerix.enginestable.Engines.Engine.Laser.LaserHit;
import com.valrerix.enginestable.Engines.Engine.Laser.Ray;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.PhysicsController;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Physics.PhysicsEngine;

import javax.vecmath.Vector3f;

public class PhysicsUtils {

    /**
     * Each thread reuses one scratch instance for every cast, so a value stays valid only until
     * the next cast on that thread; the callback copies from and to, so it does not depend on
     * them.
     */
    private static final ThreadLocal<Vector3> dirTL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };

    private static final ThreadLocal<Vector3f> posFTL = new ThreadLocal<Vector3f>() {
        @Override
        protected Vector3f initialValue() {
            return new Vector3f();
        }
    };

    private static final ThreadLocal<Vector3f> dirFTL = new ThreadLocal<Vector3f>() {
        @Override
        protected Vector3f initialValue() {
            return new Vector3f();
        }
    };

    public static LaserHit traceRay(Ray ray, PhysicsEngine engine) {
        if (ray == null) {
            Console.logError("Trying to ray a null Ray");
            return null;
        }
        if (ray.rayDirection == null) {
            Console.logError("Trying to ray a null RayDirection");
            return null;
        }
        if (engine == null || engine.dynamicsWorld == null) {
            Console.logError("Trying to ray a null world");
            return null;
        }

        final Vector3 dir = dirTL.get();

        dir.set(ray.rayDirection.dir);
        dir.normalizeLocal();

        // A distance of zero or less means a ray 100000 units long. Direction (0,0,2) with
        // distance 5 becomes (0,0,5).
        if (ray.distance > 0) {
            dir.mulLocal(ray.distance);
        } else {
            dir.mulLocal(100000f);
        }

        final Vector3f from = posFTL.get();

        from.set(ray.rayDirection.origin.x, ray.rayDirection.origin.y, ray.rayDirection.origin.z);
        
        final Vector3f to = dirFTL.get();

        to.set(from.x + dir.x, from.y + dir.y, from.z + dir.z);

        // Without a ray layer the default layer is used, so the callback applies layer filtering.
        Layer layer = LayersController.DEFAULT_LAYER;

        if (ray.layer != null) {
            layer = ray.layer.getPhysicsLayer();
        }

        final ClosestRayResultCallback rayCallback = new ClosestRayResultCallback(layer,from,to);

        rayCallback.layer = layer;
        // The callback needs the dispatcher's layer controller for its needsCollision check.
        rayCallback.layersController = engine.dynamicsWorld.getDispatcher().getLayerController();

        // step the world once without gravity so the broadphase is up to date before the ray test
        final Vector3f savedGravity = engine.dynamicsWorld.getGravity(new Vector3f());
        // The saved gravity is restored in the finally block even if the step throws; the step
        // still advances the simulation by one 0.01 s substep.
        engine.dynamicsWorld.setGravity(new Vector3().toVector3f());

        try {
            engine.dynamicsWorld.stepSimulation(0.01f,1,0.01f);
        } catch (Exception | AssertionError e) {
            e.printStackTrace();
        } finally {
            engine.dynamicsWorld.setGravity(savedGravity);
        }
        try {

            // Only Exception is caught here, so an AssertionError from the ray test propagates to
            // the caller.
            engine.dynamicsWorld.rayTest(from, to, rayCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (rayCallback.hasHit()) {
                // The user pointer must be a PhysicsController; any other type throws
                // ClassCastException, which is caught below and yields null. A null pointer also
                // gives null.
                PhysicsController physics = (PhysicsController)rayCallback.collisionObject.getUserPointer();
                if(physics != null) {
                    GameObject go = physics.gameObject;

                    // Only one level of attachment is followed: the hit reports the object this
                    // one is attached to.
                    if(go.attachedTo != null) {
                        go = go.attachedTo;
                    }

                    // The fraction runs along the whole segment, so 0.5 on a ray of distance 10
                    // means a hit 5 units from the origin.
                    return new LaserHit(
                            new Vector3(rayCallback.hitPointWorld),
                            ray.rayDirection.dir.normalize(),
                            new Vector3(rayCallback.hitNormalWorld),
                            new Vector3(rayCallback.hitNormalLocal),
                            go,
                            rayCallback.closestHitFraction,
                            0f);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Skips the gravity-free step, so the ray is tested against the world as of its last
     * simulation step.
     */
    public static LaserHit traceRayRuntime(Ray ray, DynamicsWorld world) {
        if (ray == null) {
            Console.logError("Trying to ray a null ray");
            return null;
        }
        if (world == null) {
            Console.logError("Trying to ray a null world");
            return null;
        }

        final Vector3 dir = dirTL.get();

        dir.set(ray.rayDirection.dir);
        dir.normalizeLocal();

        if (ray.distance > 0) {
            dir.mulLocal(ray.distance);
        } else {
            dir.mulLocal(100000f);
        }

        final Vector3f from = posFTL.get();

        from.set(ray.rayDirection.origin.x, ray.rayDirection.origin.y, ray.rayDirection.origin.z);

        final Vector3f to = dirFTL.get();

        to.set(from.x + dir.x, from.y + dir.y, from.z + dir.z);

        Layer layer = LayersController.DEFAULT_LAYER;

        if (ray.layer != null) {
            layer = ray.layer.getPhysicsLayer();
        }

        final ClosestRayResultCallback rayCallback = new ClosestRayResultCallback(layer,from,to);

        rayCallback.layersController = world.getDispatcher().getLayerController();
        rayCallback.layer = layer;

        try {
            world.rayTest(from, to, rayCallback);
        } catch (Exception | AssertionError e) {
            e.printStackTrace();
        }

        try {
            if (rayCallback.hasHit()) {
                PhysicsController physics = (PhysicsController)rayCallback.collisionObject.getUserPointer();
                if(physics != null) {
                    GameObject go = physics.gameObject;

                    if(go.attachedTo != null) {
                        go = go.attachedTo;
                    }

                    return new LaserHit(
                            new Vector3(rayCallback.hitPointWorld),
                            new Vector3(dir).normalizeLocal(),
                            new Vector3(rayCallback.hitNormalWorld),
                            new Vector3(rayCallback.hitNormalLocal),
                            go,
                            rayCallback.closestHitFraction,
                            0f);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
