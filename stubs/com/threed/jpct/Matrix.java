/*
 * Stand-in for the jPCT-AE 3D library (com.threed.jpct), which no registry serves. NOT the real
 * library: a small replacement written for this project from its caller (ModelImporter/D3DS), with
 * only the members the project uses. A 4x4 transform matrix (row-major, column vectors), the identity when new.
 */
package com.threed.jpct;

public class Matrix {
    final float[] m = new float[16];

    public Matrix() {
        m[0] = m[5] = m[10] = m[15] = 1;
    }

    Matrix copy() {
        Matrix copy = new Matrix();
        System.arraycopy(m, 0, copy.m, 0, 16);
        return copy;
    }

    /** this = this * other */
    void multiply(Matrix other) {
        float[] r = new float[16];
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                float sum = 0;
                for (int k = 0; k < 4; k++) sum += m[row * 4 + k] * other.m[k * 4 + col];
                r[row * 4 + col] = sum;
            }
        }
        System.arraycopy(r, 0, m, 0, 16);
    }

    static Matrix rotationX(float angle) {
        Matrix r = new Matrix();
        float c = (float) Math.cos(angle), s = (float) Math.sin(angle);
        r.m[5] = c;
        r.m[6] = -s;
        r.m[9] = s;
        r.m[10] = c;
        return r;
    }
}
