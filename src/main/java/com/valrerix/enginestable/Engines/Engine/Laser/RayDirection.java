/*
 * Holds the start point and pointing vector of a ray, with a deep-copying clone and a short text
 * form for logs.
 */
package com.valrerix.enginestable.Engines.Engine.Laser;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;

/**
 * Where a ray starts and the way it points.
 */
public class RayDirection {
    public Vector3 origin;
    public Vector3 dir;

    public RayDirection() {
        origin = new Vector3();
        // The default ray starts at a new Vector3 and points along +z.
        dir = new Vector3(0, 0, 1);
    }

    public RayDirection(Vector3 origin, Vector3 dir) {
        this.origin = origin;
        this.dir = dir;
    }

    public Vector3 getOrigin() {
        return origin;
    }

    public void setOrigin(Vector3 origin) {
        this.origin = origin;
    }

    public Vector3 getDir() {
        return dir;
    }

    public void setDir(Vector3 dir) {
        this.dir = dir;
    }

    @Override
    public RayDirection clone() {
        // Copies both vectors so the clone can be moved without changing this ray; a null vector
        // stays null.
        return new RayDirection(origin != null ? origin.clone() : null, dir != null ? dir.clone() : null);
    }

    @Override
    public String toString() {
        return "O " + origin + " D " + dir;
    }
}
