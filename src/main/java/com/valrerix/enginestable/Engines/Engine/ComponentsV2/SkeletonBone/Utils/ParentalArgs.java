/*
 * Wraps one float array, parentRot, stored without copying.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkeletonBone.Utils;

public class ParentalArgs {
    public float[] parentRot;

    public ParentalArgs(float[] parentRot) {
        this.parentRot = parentRot;
    }
}
