/*
 * Pairs a float array of matrix values with an int joint index; the no-argument constructor leaves
 * the array null and the index 0.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkeletonBone.Utils;

public class JointMatrix {
    public float[] matrix;
    public int jointIndex;

    public JointMatrix() {

    }

    public JointMatrix(float[] matrix, int jointIndex) {
        this.matrix = matrix;
        this.jointIndex = jointIndex;
    }
}
