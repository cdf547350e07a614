/*
 * Records the nearest ray hit found by a JBullet collision world ray test, limited by a layer. The
 * world asks needsCollision about each broadphase candidate and passes hits to addSingleResult,
 * which stores the object, both normals, the fraction and the world hit point. reset lets one
 * instance serve several casts.
 */
package com.valrerix.enginestable.Engines.Physics.Objects;

import com.CalraFen.Layers.Layer;
import com.CalraFen.Layers.LayersController;
import com.bulletphysics.collision.broadphase.BroadphaseProxy;
import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.collision.dispatch.CollisionWorld;
import com.bulletphysics.linearmath.Transform;
import com.bulletphysics.linearmath.VectorUtil;

import javax.vecmath.Vector3f;

public class ClosestRayResultCallback extends CollisionWorld.RayResultCallback {
    public final Vector3f rayFromWorld = new Vector3f();
    //used to calculate hitPointWorld from hitFraction
    public final Vector3f rayToWorld = new Vector3f();
    public final Vector3f hitNormalWorld = new Vector3f();
    public final Vector3f hitNormalLocal = new Vector3f();
    public final Vector3f hitPointWorld = new Vector3f();
    /**
     * The ray's layer; objects whose layer it ignores, or that ignore it, are not hit.
     */
    public Layer layer;
    /**
     * Must be set before a cast whenever layer is non-null, because needsCollision passes it to
     * the layer check; the constructor leaves it null.
     */
    public LayersController layersController;

    /**
     * The constructor also copies the from and to vectors.
     */
    public ClosestRayResultCallback(Layer layer, Vector3f rayFromWorld, Vector3f rayToWorld) {
        this.layer = layer;
        this.rayFromWorld.set(rayFromWorld);
        this.rayToWorld.set(rayToWorld);
    }

    /**
     * Makes the callback ready for another cast between the given points.
     */
    public void reset(Vector3f rayFromWorld, Vector3f rayToWorld) {
        this.rayFromWorld.set(rayFromWorld);
        this.rayToWorld.set(rayToWorld);
        // A fraction of 1 is the full ray length, and clearing collisionObject stops a hit from an
        // earlier cast from being reported again.
        closestHitFraction = 1f;
        collisionObject = null;
    }

    @Override
    public boolean needsCollision(BroadphaseProxy proxy0) {
        // A null layer skips layer filtering; otherwise the base filter and the layer check must
        // both pass. The proxy's clientObject is cast to CollisionObject.
        return super.needsCollision(proxy0) && (layer == null || CollisionDispatcher.layersCollide(layersController, layer,
                CollisionDispatcher.getCollisionLayer((CollisionObject) proxy0.clientObject)));
    }

    @Override
    public float addSingleResult(CollisionWorld.LocalRayResult rayResult, boolean normalInWorldSpace) {
        // The previous hit is not compared here; each call overwrites the stored result.
        closestHitFraction = rayResult.hitFraction;
        collisionObject = rayResult.collisionObject;
        if (normalInWorldSpace) {
            hitNormalWorld.set(rayResult.hitNormalLocal);
            hitNormalWorld.normalize();
            hitNormalLocal.set(rayResult.hitNormalLocal);
            hitNormalLocal.normalize();
        } else {
            //need to transform normal into worldspace
            hitNormalWorld.set(rayResult.hitNormalLocal);
            // A normal in object space is turned into world space by rotating it with the basis of
            // the object's world transform, with no translation; hitNormalLocal keeps the
            // unrotated normal in both branches.
            Transform t = new Transform();
            collisionObject.getWorldTransform(t);
            t.basis.transform(hitNormalWorld);
            hitNormalWorld.normalize();
            hitNormalLocal.set(rayResult.hitNormalLocal);
            hitNormalLocal.normalize();
        }
        // The point is from + fraction * (to - from); for example from (0,0,0), to (0,0,10) and
        // fraction 0.25 give (0,0,2.5).
        VectorUtil.setInterpolate3(hitPointWorld, rayFromWorld, rayToWorld, rayResult.hitFraction);
        return rayResult.hitFraction;
    }
}
