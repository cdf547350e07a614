/*
 * Deprecated V1 rigidbody settings with defaults of mass 1, gravity on, friction 0.5 and both
 * dampings 0.1. upgrade passes these values and the Freeze object into a new Rigidbody.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV1;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.Rigidbody;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.Utils.Freeze;

import java.io.Serializable;

@Deprecated
public class V1LoaderRigidbody implements Serializable {

    @Expose
    public float mass = 1;

    @Expose
    public boolean useGravity = true;

    @Expose
    private Directional physicsDirectional = Directional.ByDirectional;

    /**
     * Starts as a new Freeze, so upgrade has an object to pass even when the loaded data holds
     * none.
     */
    @Expose
    public Freeze freeze = new Freeze();

    @Expose
    public float friction = 0.5f;

    @Expose
    public float linearDamping = 0.1f;

    @Expose
    public float angularDamping = 0.1f;

    @Deprecated
    public V1LoaderRigidbody() {
    }

    public Rigidbody upgrade() {
        return new Rigidbody(mass, useGravity, freeze, friction, linearDamping, angularDamping);
    }

    public enum Directional {
        PhysicOnly,
        TransformOnly,
        ByDirectional
    }
}
