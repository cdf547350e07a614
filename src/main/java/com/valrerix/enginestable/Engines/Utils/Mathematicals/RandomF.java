/*
 * Random helpers that give integers and floats in a range from one shared Random, and points on or
 * inside a sphere. The sphere methods draw their angles from Math.random and their radius through
 * floatRange. The result is offset by an optional centre and written into a vector that the caller
 * passes in or that is newly made.
 */
package com.valrerix.enginestable.Engines.Utils.Mathematicals;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;

import java.util.Random;

public class RandomF {
    /**
     * Public and shared. Replacing it, for example with a seeded Random, changes intRange and
     * floatRange but not the sphere angles.
     */
    public static Random random = new Random();

    /**
     * Inclusive at both ends: a = 2, b = 5 calls nextInt(4), which gives 0..3, so the result is
     * 2..5. If b < a the bound is not positive, nextInt throws, and the catch prints the stack
     * trace and returns a.
     */
    public static int intRange(int a, int b) {
        try {
            return random.nextInt((b - a) + 1) + a;
        } catch (Exception ex) {
            ex.printStackTrace();
            return a;
        }
    }

    /**
     * Since nextFloat is in [0, 1), the result is in [a, b). If b < a it falls in (b, a].
     */
    public static float floatRange(float a, float b) {
        try {
            return a + random.nextFloat() * (b - a);
        } catch (Exception ex) {
            ex.printStackTrace();
            return a;
        }
    }

    public static Vector3 sphereEdgePoint(float radius) {
        return sphereEdgePoint(null, radius, new Vector3());
    }

    public static Vector3 sphereEdgePoint(Vector3 position, float radius) {
        return sphereEdgePoint(position, radius, new Vector3());
    }

    /**
     * theta is uniform around the axis, and phi = acos(2v - 1) spreads points evenly over the
     * surface rather than bunching them at the poles. For example, v = 0.5 gives phi = π/2, which
     * puts z at 0. c is overwritten and returned, and a null position means the origin.
     */
    public static Vector3 sphereEdgePoint(Vector3 position, float radius, Vector3 c) {
        float u = (float) Math.random();
        float v = (float) Math.random();
        double theta = 2 * Math.PI * u;
        double phi = Math.acos(2 * v - 1);
        float x = (float) (radius * Math.sin(phi) * Math.cos(theta));
        float y = (float) (radius * Math.sin(phi) * Math.sin(theta));
        float z = (float) (radius * Math.cos(phi));

        if (position != null) {
            c.set(position);
        } else {
            c.set(0);
        }

        c.addLocal(x, y, z);

        return c;
    }

    public static Vector3 sphereVolumePoint(float radius) {
        return sphereVolumePoint(radius, 0);
    }

    public static Vector3 sphereVolumePoint(float radius, float minimunRadius) {
        return sphereVolumePoint(null, radius, minimunRadius, new Vector3());
    }

    public static Vector3 sphereVolumePoint(Vector3 position, float radius, float minimunRadius) {
        return sphereVolumePoint(position, radius, minimunRadius, new Vector3());
    }

    public static Vector3 sphereVolumePoint(float radius, float minimunRadius, Vector3 c) {
        return sphereVolumePoint(null, radius, minimunRadius, c);
    }

    /**
     * Uses the same angles as sphereEdgePoint, with the distance r drawn uniformly from
     * [minimunRadius, radius), so a minimum above zero leaves a hollow core.
     */
    public static Vector3 sphereVolumePoint(Vector3 position, float radius, float minimunRadius, Vector3 c) {
        float u = (float) Math.random();
        float v = (float) Math.random();
        double theta = 2 * Math.PI * u;
        double phi = Math.acos(2 * v - 1);
        double r = floatRange(minimunRadius, radius);
        float x = (float) (r * Math.sin(phi) * Math.cos(theta));
        float y = (float) (r * Math.sin(phi) * Math.sin(theta));
        float z = (float) (r * Math.cos(phi));

        if (position != null) {
            c.set(position);
        } else {
            c.set(0);
        }

        c.addLocal(x, y, z);

        return c;
    }


}
