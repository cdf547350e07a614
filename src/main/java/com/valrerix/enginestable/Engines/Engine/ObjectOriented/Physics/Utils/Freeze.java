package com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.Utils;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Axes a body may not move (P) or turn (R) on. PhysicsEngine zeroes the matching velocity
 * components on contact, and the bodies zero gravity on a frozen position axis.
 */
public class Freeze implements Serializable {
    @Expose
    public boolean PX, PY, PZ;
    @Expose
    public boolean RX, RY, RZ;

    public Freeze() {
    }

    public Freeze(boolean PX, boolean PY, boolean PZ, boolean RX, boolean RY, boolean RZ) {
        this.PX = PX;
        this.PY = PY;
        this.PZ = PZ;
        this.RX = RX;
        this.RY = RY;
        this.RZ = RZ;
    }

    @Override
    public Freeze clone() {
        return new Freeze(PX, PY, PZ, RX, RY, RZ);
    }
}
