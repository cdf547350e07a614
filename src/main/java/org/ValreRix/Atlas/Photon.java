/*
 * Pooled light packet holding color, intensity, remaining travel distance and a ray built once
 * from the origin and direction vectors kept as fields. emit takes a pooled photon or makes a new
 * one; destroy returns it to a shared synchronized pool, and turnOff empties that pool. A reused
 * photon keeps its old values, so callers set color, intensity and distance after emit.
 */
package org.ValreRix.Atlas;

import com.valrerix.enginestable.Engines.Engine.Laser.Ray;
import com.valrerix.enginestable.Engines.Engine.Laser.RayDirection;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

import java.util.ArrayList;
import java.util.List;

public class Photon {

    private final Vector3 rayOrigin = new Vector3();
    private final Vector3 rayDir = new Vector3();
    private final Ray ray = new Ray(new RayDirection(rayOrigin, rayDir));

    private float r, g, b;
    private float intensity;
    private float originalIntensity;
    private float remainDistance;

    private static final List<Photon> garbagePhotons = new ArrayList<Photon>();

    public static Photon emit() {
        synchronized (garbagePhotons) {
            if (!garbagePhotons.isEmpty()) return garbagePhotons.remove(0);
        }

        return new Photon();
    }

    public static void turnOff() {
        synchronized (garbagePhotons) {
            garbagePhotons.clear();
        }
    }

    private Photon() {

    }

    public void setRGB(float r, float g, float b) {
        this.r = r;
        this.g = g;
        this.b = b;
    }

    public float getR() {
        return r;
    }

    public void setR(float r) {
        this.r = r;
    }

    public float getG() {
        return g;
    }

    public void setG(float g) {
        this.g = g;
    }

    public float getB() {
        return b;
    }

    public void setB(float b) {
        this.b = b;
    }

    public float getIntensity() {
        return intensity;
    }

    /**
     * Also records the starting intensity, which travel subtracts fractions of.
     */
    public void setIntensity(float intensity) {
        this.intensity = intensity;
        this.originalIntensity = intensity;
    }

    public float getRemainDistance() {
        return remainDistance;
    }

    public void setRemainDistance(float remainDistance) {
        this.remainDistance = remainDistance;
    }

    /**
     * Reduces the remaining distance by the step, then by the attenuation share of what is left.
     * It also cuts intensity by the step's fraction of the prior distance plus attenuation, times
     * the original intensity, and applies Mathf.clampMin against 0. Example: remain 10, step 2,
     * attenuation 0.1 and intensity 1 give remain 7.2 and intensity 0.7. A zero remaining distance
     * makes the fraction infinite, or NaN if the step is also zero.
     */
    public void travel(float distance, float attenuation) {
        float finalDistance = remainDistance;
        remainDistance -= distance;

        remainDistance -= (remainDistance * attenuation);

        float percentDistance = distance / finalDistance;
        intensity -= (percentDistance + attenuation) * originalIntensity;

        intensity = Mathf.clampMin(0f, intensity);
    }

    public Ray getRay() {
        return ray;
    }

    public Vector3 getRayOrigin() {
        return rayOrigin;
    }

    public Vector3 getRayDir() {
        return rayDir;
    }

    public void destroy() {
        synchronized (garbagePhotons) {
            garbagePhotons.add(this);
        }
    }

}
