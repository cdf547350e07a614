/*
 * A 3x3 float matrix held as nine row-and-column fields, used as a rotation block:
 * Matrix4.setTransform has a Quaternion fill one and then copies its entries scaled. Setters
 * return this for chaining, and mult applies the matrix to a Vector3.
 */
package com.valrerix.enginestable.Engines.Engine.Vector;

import java.io.Serializable;

/**
 * 3x3 float matrix, m[row][column]; Quaternion reads and writes its rotation block through it.
 */
public class Matrix3f implements Serializable {
    public float m00, m01, m02;
    public float m10, m11, m12;
    public float m20, m21, m22;

    /**
     * A new matrix starts as the identity, not all zeros.
     */
    public Matrix3f() {
        loadIdentity();
    }

    public Matrix3f(float m00, float m01, float m02, float m10, float m11, float m12, float m20, float m21, float m22) {
        set(m00, m01, m02, m10, m11, m12, m20, m21, m22);
    }

    public Matrix3f set(float m00, float m01, float m02, float m10, float m11, float m12, float m20, float m21, float m22) {
        this.m00 = m00;
        this.m01 = m01;
        this.m02 = m02;
        this.m10 = m10;
        this.m11 = m11;
        this.m12 = m12;
        this.m20 = m20;
        this.m21 = m21;
        this.m22 = m22;
        return this;
    }

    /**
     * Copies the nine values from b; the two objects stay separate.
     */
    public Matrix3f set(Matrix3f b) {
        return set(b.m00, b.m01, b.m02, b.m10, b.m11, b.m12, b.m20, b.m21, b.m22);
    }

    public Matrix3f loadIdentity() {
        return set(1, 0, 0, 0, 1, 0, 0, 0, 1);
    }

    /**
     * this * (x, y, z); out may be vec.
     */
    public Vector3 mult(Vector3 vec, Vector3 out) {
        // All three results are computed before out.set, so out may be the same object as vec
        // without its x being replaced too early.
        float x = m00 * vec.x + m01 * vec.y + m02 * vec.z;
        float y = m10 * vec.x + m11 * vec.y + m12 * vec.z;
        float z = m20 * vec.x + m21 * vec.y + m22 * vec.z;
        return out.set(x, y, z);
    }

    @Override
    public Matrix3f clone() {
        return new Matrix3f(m00, m01, m02, m10, m11, m12, m20, m21, m22);
    }

    @Override
    public String toString() {
        // One bracketed row per line.
        return "[" + m00 + " " + m01 + " " + m02 + "]\n[" + m10 + " " + m11 + " " + m12 + "]\n[" + m20 + " " + m21 + " " + m22 + "]";
    }
}
