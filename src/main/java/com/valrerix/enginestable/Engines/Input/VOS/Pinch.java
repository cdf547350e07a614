/*
 * The constructor sets factor, while inversalFactor stays 0 until assigned.
 */
package com.valrerix.enginestable.Engines.Input.VOS;

public class Pinch {
    public float inversalFactor;
    public float factor;

    public Pinch(float factor){
        this.factor = factor;
    }
}
