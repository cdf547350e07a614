/*
 * Holds four public float components that callers may read and write directly or through the
 * getters and setters. Every set and Local method writes into this instance and returns it, so
 * calls can be chained, while dot, length, clone, toString and toVector4fJME leave it untouched.
 * Equality checks go through VectorUtils, and conversion to and from jME's Vector4f copies the
 * four values across.
 */
package com.valrerix.enginestable.Engines.Engine.Vector;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;

import java.io.Serializable;
import java.util.Locale;

/**
 * Plain 4D float vector (x, y, z, w), also used for RGBA colours as 0..1 floats. The "Local"
 * methods change this vector and return it.
 */
public class Vector4 implements Serializable {
    /**
     * Gson builders set to serialize only exposed fields write these four. The fields are public
     * and mutable, so a Vector4 handed to another object is shared with it.
     */
    @Expose
    public float x, y, z, w;

    public Vector4() {
        x = y = z = w = 0;
    }

    public Vector4(float var) {
        x = y = z = w = var;
    }

    public Vector4(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    /**
     * Copies b's values at once, so later changes to b don't reach this vector.
     */
    public Vector4(Vector4 b) {
        set(b);
    }

    /**
     * The xyz part comes from b and w is given on its own; for example (1,2,3) with w 1 gives
     * (1,2,3,1).
     */
    public Vector4(Vector3 b, float w) {
        this(b.x, b.y, b.z, w);
    }

    public Vector4 set(Vector4 b) {
        x = b.x;
        y = b.y;
        z = b.z;
        w = b.w;
        return this;
    }

    public Vector4 set(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
        return this;
    }

    public Vector4 set(float var) {
        x = y = z = w = var;
        return this;
    }

    /**
     * Takes the colour as floats: x = red, y = green, z = blue, w = alpha, each 0..1.
     */
    public Vector4 set(ColorINT color) {
        return set(color.getFRed(), color.getFGreen(), color.getFBlue(), color.getFAlpha());
    }

    public Vector4 set(com.jme3.math.Vector4f b) {
        return set(b.x, b.y, b.z, b.w);
    }

    public Vector4 addLocal(Vector4 b) {
        x += b.x;
        y += b.y;
        z += b.z;
        w += b.w;
        return this;
    }

    public Vector4 subLocal(Vector4 b) {
        x -= b.x;
        y -= b.y;
        z -= b.z;
        w -= b.w;
        return this;
    }

    public Vector4 mulLocal(Vector4 b) {
        x *= b.x;
        y *= b.y;
        z *= b.z;
        w *= b.w;
        return this;
    }

    /**
     * For example, (1,2,3,4) times 0.5 gives (0.5,1,1.5,2).
     */
    public Vector4 mulLocal(float var) {
        x *= var;
        y *= var;
        z *= var;
        w *= var;
        return this;
    }

    /**
     * Multiplies component-wise by the colour's 0..1 floats (red, green, blue, alpha).
     */
    public Vector4 mulLocal(ColorINT color) {
        x *= color.getFRed();
        y *= color.getFGreen();
        z *= color.getFBlue();
        w *= color.getFAlpha();
        return this;
    }

    public float dot(Vector4 b) {
        // For example, (1,0,0,1)·(2,3,4,5) = 2 + 5 = 7.
        return x * b.x + y * b.y + z * b.z + w * b.w;
    }

    public float length() {
        // The square root of the dot with itself, taken in double and cast back to float;
        // (1,2,2,4) gives sqrt(1+4+4+16) = 5.
        return (float) Math.sqrt(x * x + y * y + z * z + w * w);
    }

    /**
     * A zero length leaves the vector unchanged.
     */
    public Vector4 normalizeLocal() {
        float length = length();
        // A NaN length also fails this test, so a vector holding NaN is left as it is.
        if (length > 0) {
            x /= length;
            y /= length;
            z /= length;
            w /= length;
        }
        return this;
    }

    /**
     * Object.equals is not overridden, so hash-based collections still compare Vector4 objects by
     * identity.
     */
    public boolean equally(Vector4 b) {
        return VectorUtils.equals(this, b);
    }

    public boolean equally(float x, float y, float z, float w) {
        return VectorUtils.equals(this, x, y, z, w);
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getZ() {
        return z;
    }

    public void setZ(float z) {
        this.z = z;
    }

    public float getW() {
        return w;
    }

    public void setW(float w) {
        this.w = w;
    }

    public com.jme3.math.Vector4f toVector4fJME() {
        return new com.jme3.math.Vector4f(x, y, z, w);
    }

    @Override
    public Vector4 clone() {
        // Builds a new object instead of calling super.clone(), so no CloneNotSupportedException
        // can arise even though the class does not implement Cloneable.
        return new Vector4(x, y, z, w);
    }

    @Override
    public String toString() {
        return "(" + x + "," + y + "," + z + "," + w + ")";
    }

    public String toString(int decimals) {
        // Builds a pattern such as "%.2f"; Locale.US keeps a dot as the decimal separator, so 2
        // turns (1, 0.5, 0, 1) into "( 1.00, 0.50, 0.00, 1.00 )".
        String f = "%." + decimals + "f";
        return "( " + String.format(Locale.US, f, x) + ", " + String.format(Locale.US, f, y) + ", "
                + String.format(Locale.US, f, z) + ", " + String.format(Locale.US, f, w) + " )";
    }
}
