/*
 * Holds one rotation angle, given to the constructor.
 */
package com.valrerix.enginestable.Engines.Input.VOS;

public class PinchRotate {
    public float angle;

    public PinchRotate(float angle) {
        this.angle = angle;
    }
}
