package com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;

import java.io.Serializable;

/**
 * Upright walking body: a Rigidbody that never turns from physics and whose horizontal velocity is
 * the forward speed along the object's local Z, while gravity keeps acting on the vertical one.
 */
public class Characterbody extends Rigidbody implements Serializable {
    @Expose
    public float forwardSpeed;
    private transient final Vector3 forward = new Vector3();
    private transient JAVARuntime.Characterbody runCharacter;

    public Characterbody() {
        getFreeze().RX = true;
        getFreeze().RY = true;
        getFreeze().RZ = true;
    }

    public void setForwardSpeed(float speed) {
        this.forwardSpeed = speed;
    }

    public float getForwardSpeed() {
        return forwardSpeed;
    }

    @Override
    public void prePhysic() {
        gameObject.transform.forward(forward);
        Vector3 velocity = getVelocity();
        velocity.x = forward.x * forwardSpeed;
        velocity.z = forward.z * forwardSpeed;
        getAngularVelocity().set(0, 0, 0);
        super.prePhysic();
        // The body keeps the Transform's rotation; contacts may not tip it over.
        bulletRigidbody.setAngularFactor(0f);
    }

    @Override
    public String getTittle() {
        return "Characterbody";
    }

    @Override
    public PhysicsController clone() {
        Characterbody c = new Characterbody();
        c.mass = mass;
        c.useGravity = useGravity;
        c.friction = friction;
        c.linearDamping = linearDamping;
        c.angularDamping = angularDamping;
        c.forwardSpeed = forwardSpeed;
        c.freeze = getFreeze().clone();
        return c;
    }

    @Override
    public Type getType() {
        return Type.Characterbody;
    }

    @Override
    public JAVARuntime.Characterbody toJAVARuntime() {
        if (runCharacter == null) runCharacter = new JAVARuntime.Characterbody(this);
        return runCharacter;
    }
}
