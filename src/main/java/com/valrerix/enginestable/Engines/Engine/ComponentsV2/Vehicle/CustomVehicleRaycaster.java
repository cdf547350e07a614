/*
 * Casts the suspension rays of a Bullet vehicle, keeping only hits allowed by a physics layer read
 * from a settings reference. Each castRay call reuses one callback: it resets it, gives it the
 * layer and the world dispatcher's layer controller, runs the world's ray test, and copies the
 * closest hit into the vehicle's result.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Vehicle;

import com.CalraFen.Layers.Layer;
import com.CalraFen.Layers.LayersController;
import com.valrerix.enginestable.Engines.Physics.Objects.ClosestRayResultCallback;
import com.bulletphysics.dynamics.DynamicsWorld;
import com.bulletphysics.dynamics.vehicle.VehicleRaycaster;
import com.bulletphysics.dynamics.vehicle.VehicleRaycasterResult;
import com.valrerix.enginestable.Engines.Engine.Settings.Physics.ExposableLayerReference;

import javax.vecmath.Vector3f;

public class CustomVehicleRaycaster extends VehicleRaycaster {

    /**
     * Every castRay call shares this one callback, so it must be reset before each test.
     */
    private final ClosestRayResultCallback rayCallback = new ClosestRayResultCallback(LayersController.DEFAULT_LAYER, new Vector3f(), new Vector3f());
    private final DynamicsWorld dynamicsWorld;
    private final ExposableLayerReference exposableLayerReference;

    public CustomVehicleRaycaster(DynamicsWorld dynamicsWorld, ExposableLayerReference exposableLayerReference) {
        this.dynamicsWorld = dynamicsWorld;
        this.exposableLayerReference = exposableLayerReference;
    }

    @Override
    public Object castRay(Vector3f from, Vector3f to, VehicleRaycasterResult result) {
        Layer defaultLayer = LayersController.DEFAULT_LAYER;

        // Use the configured physics layer, or the default layer when none is set
        Layer physicsLayer;
        com.valrerix.enginestable.Engines.Engine.Settings.Physics.Layer l = exposableLayerReference.getLayer();
        if(l != null){
            physicsLayer = l.getPhysicsLayer();
        }else{
            physicsLayer = defaultLayer;
        }

        // Resetting first clears the previous ray's hit data before this ray's layer and
        // controller are applied.
        rayCallback.reset(from, to);
        rayCallback.layer = physicsLayer;
        rayCallback.layersController = dynamicsWorld.getDispatcher().getLayerController();
        dynamicsWorld.rayTest(from, to, rayCallback);

        // On a miss the result is left untouched and null is returned.
        if (rayCallback.hasHit()) {
            result.hitPointInWorld.set(rayCallback.hitPointWorld);
            result.hitNormalInWorld.set(rayCallback.hitNormalWorld);
            result.hitNormalInWorld.normalize();
            // The fraction of the from-to segment where the hit lies, e.g. 0.25 is a quarter of
            // the way along.
            result.distFraction = rayCallback.closestHitFraction;
            return rayCallback.collisionObject;
        }

        return null;
    }
}
