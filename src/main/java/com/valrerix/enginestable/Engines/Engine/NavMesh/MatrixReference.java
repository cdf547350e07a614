/*
 * Mutable box around a float array, so holders of one box see a replaced array.
 */
package com.valrerix.enginestable.Engines.Engine.NavMesh;

public class MatrixReference {
    public float[] matrix;

    public MatrixReference(float[] matrix) {
        this.matrix = matrix;
    }
}
