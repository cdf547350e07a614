/*
 * Mutable holder for a float array of matrix values, kept by reference without copying; the array
 * may be null.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkeletonBone.Utils;

import java.util.Arrays;

public class AnimationMatrix {
    public float[] matrix;
    public AnimationMatrix() {
        matrix = null;
    }
    public AnimationMatrix(float[] matrix) {
        this.matrix = matrix;
    }

    public void setMatrix(float[] matrix) {
        this.matrix = matrix;
    }

    @Override
    public String toString() {
        // Arrays.toString returns the text "null" when no matrix has been set.
        return Arrays.toString(matrix);
    }
}
