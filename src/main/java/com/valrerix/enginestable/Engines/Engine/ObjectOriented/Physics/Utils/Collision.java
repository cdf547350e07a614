/*
 * Describes one physics contact (the other object, its controller, contact normal, contact point
 * and applied impulse) and keeps a static pool of spare instances, guarded by the pool list's own
 * lock. Callers get instances from newCollision and hand them back through destroy. Recycled
 * objects keep their previous field values, so each user must set every field it reads.
 * toJAVARuntime wraps an instance once and keeps returning that wrapper.
 */
package com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.Utils;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.PhysicsController;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Collision implements Serializable {

    @Expose
    public Vector3 normal;

    public GameObject other;
    public PhysicsController otherPhysicsController;
    public Vector3 contactPoint;
    public float appliedImpulse;

    private static final List<Collision> table = new ArrayList<>();

    /**
     * Nothing checks for duplicates, so destroying the same object twice lets two later
     * newCollision calls receive it.
     */
    public static void destroy(Collision c) {
        synchronized (table) {
            table.add(c);
        }
    }

    public static Collision newCollision() {
        synchronized (table) {
            // Removal takes index 0, so instances come back in the order they were destroyed; an
            // empty pool falls through to a new object.
            if (!table.isEmpty())
                return table.remove(0);
            return new Collision();
        }
    }

    public Collision() { }

    public Collision(GameObject other, PhysicsController otherPhysicsController, Vector3 normal, Vector3 contactPoint, float appliedImpulse) {
        this.other = other;
        this.otherPhysicsController = otherPhysicsController;
        this.normal = normal;
        this.contactPoint = contactPoint;
        this.appliedImpulse = appliedImpulse;
    }

    JAVARuntime.Collision run;

    public JAVARuntime.Collision toJAVARuntime() {
        if (run == null)
            run = new JAVARuntime.Collision(this);

        return run;
    }

    @Override
    public String toString() {
        // With no other transform and no normal, this returns "other Null normal Null".
        String otherName = "Null";
        String normalName = "Null";

        if (other != null && other.transform != null) {
            otherName = other.transform.getNameString();
        }

        if (normal != null) {
            normalName = normal.toString(2);
        }

        return  "other " +  otherName + " normal " + normalName;
    }
}
