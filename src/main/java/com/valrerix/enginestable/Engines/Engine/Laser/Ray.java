/*
 * Ray bundles an origin and a direction, held in a RayDirection, with a distance, an optional
 * physics layer and a cached runtime wrapper. The origin and direction accessors delegate to the
 * current RayDirection object, so replacing it through setRayDirection changes what they read and
 * write.
 */
package com.valrerix.enginestable.Engines.Engine.Laser;

import com.valrerix.enginestable.Engines.Engine.Settings.Physics.Layer;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;

public class Ray {
    /**
     * Created by the first toJAVARuntime call and reused for this instance from then on.
     */
    JAVARuntime.Ray run;
    /**
     * null means no layer has been assigned.
     */
    public Layer layer = null;

    public RayDirection rayDirection;
    public float distance;

    /**
     * distance keeps the float default of 0 here.
     */
    public Ray() {
        rayDirection = new RayDirection();
    }

    public Ray(RayDirection rayDirection) {
        this.rayDirection = rayDirection;
        this.distance = 0;
    }

    public Ray(RayDirection rayDirection, float distance) {
        this.rayDirection = rayDirection;
        this.distance = distance;
    }

    public Ray(Vector3 origin, Vector3 dir, float distance) {
        this.rayDirection = new RayDirection(origin, dir);
        this.distance = distance;
    }

    public Vector3 getOrigin() {
        return rayDirection.getOrigin();
    }


    public void setOrigin(Vector3 origin) {
        this.rayDirection.setOrigin(origin);
    }

    public Vector3 getDirection() {
        return rayDirection.getDir();
    }


    public void setDirection(Vector3 direction) {
        this.rayDirection.setDir(direction);
    }

    public RayDirection getRayDirection() {
        return rayDirection;
    }

    public void setRayDirection(RayDirection rayDirection) {
        this.rayDirection = rayDirection;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }


    public Layer getLayer() {
        return layer;
    }

    public void setLayer(Layer layer) {
        this.layer = layer;
    }


    /**
     * The copy gets a cloned RayDirection and the same distance, but its layer starts as null and
     * its runtime wrapper is built again on demand.
     */
    public Ray clone() {
        return new Ray(rayDirection.clone(), distance);
    }

    public JAVARuntime.Ray toJAVARuntime() {
        if (run == null)
            run = new JAVARuntime.Ray(this);

        return run;
    }

    public String toString() {
        return "RD " + rayDirection.toString() + " D " + distance;
    }
}
