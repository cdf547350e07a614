/*
 * Mutable two-component float vector with three styles of operation. Methods such as multiply,
 * add, remove and divide return a fresh Vector2. Overloads taking an out argument write into a
 * caller-supplied vector and return it. The *Local methods change this instance and return it so
 * calls can be chained. Equality checks go through VectorUtils, interpolation goes through Mathf,
 * and the cross product goes through jME's Vector2f. Because x and y are public and the shared
 * helpers read and write them directly, any holder of a reference can change the vector.
 */
package com.valrerix.enginestable.Engines.Engine.Vector;

import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;

import java.io.Serializable;
import java.util.Locale;

public class Vector2 implements Serializable {
    @Expose
    public float x, y;
    /**
     * A single shared instance handed out by zero(); it is never copied, so every caller of zero()
     * receives the same object.
     */
    private static Vector2 zeroV = new Vector2();
    /**
     * Lazily created wrapper cached by toJAVARuntime; it stays null until the first call.
     */
    JAVARuntime.Vector2 run;

    public Vector2() {
        x = y = 0;
    }

    /**
     * Fills both components with the same value, e.g. new Vector2(2) is (2,2).
     */
    public Vector2(float var) {
        x = y = var;
    }

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Copies the components of b, which must not be null; later changes to b do not affect this
     * vector.
     */
    public Vector2(Vector2 b) {
        x = b.x;
        y = b.y;
    }

    ///Arithmetic///
    public Vector2 multiply(Vector3 b) {
        // Component-wise product using only b's x and y, so its z is ignored; a new vector is
        // returned and this one is unchanged.
        return new Vector2(this.x * b.x, this.y * b.y);
    }

    /**
     * Writes the product into output and returns that same object, so reusing one output avoids
     * allocation. Output may be this vector, because both products are computed before set assigns
     * them.
     */
    public Vector2 multiply(Vector3 b, Vector2 output) {
        output.set(this.x * b.x, this.y * b.y);
        return output;
    }

    public Vector2 multiply(Vector2 b) {
        return new Vector2(this.x * b.x, this.y * b.y);
    }

    public Vector2 multiply(float x, float y) {
        return new Vector2(this.x * x, this.y * y);
    }

    public Vector2 multiply(float var) {

        return new Vector2(this.x * var, this.y * var);
    }

    public Vector2 multiply(float var, Vector2 out) {
        out.set(this.x * var, this.y * var);
        return out;
    }

    /**
     * Component-wise division by var's x and y; a zero component gives Infinity or NaN under float
     * rules rather than an exception.
     */
    public Vector2 divide(Vector3 var) {

        return new Vector2(this.x / var.x, this.y / var.y);
    }

    public Vector2 divide(Vector2 var) {

        return new Vector2(this.x / var.x, this.y / var.y);
    }


    public Vector2 divide(float x, float y) {

        return new Vector2(this.x / x, this.y / y);
    }

    public Vector2 divide(float var) {

        return new Vector2(this.x / var, this.y / var);
    }

    /**
     * The int is widened to float, so this is float division: (5,3) divided by 2 gives (2.5,1.5).
     */
    public Vector2 divide(int var) {

        return new Vector2(this.x / var, this.y / var);
    }

    public Vector2 add(Vector3 b) {
        return new Vector2(this.x + b.x, this.y + b.y);
    }

    public Vector2 add(Vector2 b) {

        return new Vector2(this.x + b.x, this.y + b.y);
    }

    public Vector2 add(Vector2 b, Vector2 out) {
        out.set(this.x + b.x, this.y + b.y);
        return out;
    }

    public Vector2 add(float x, float y) {

        return new Vector2(this.x + x, this.y + y);
    }

    public Vector2 add(float x, float y, Vector2 out) {

        out.set(this.x + x, this.y + y);
        return out;
    }

    /**
     * Adds the same scalar to both components and stores the sum in out.
     */
    public Vector2 add(float var, Vector2 out) {
        out.set(this.x + var, this.y + var);
        return out;
    }

    public Vector2 add(float var) {
        return new Vector2(this.x + var, this.y + var);
    }

    public Vector2 add(int var) {

        return new Vector2(this.x + var, this.y + var);
    }

    /**
     * remove is subtraction, this minus b, and it again ignores the z of a Vector3.
     */
    public Vector2 remove(Vector3 b) {
        return new Vector2(this.x - b.x, this.y - b.y);
    }

    public Vector2 remove(Vector2 b) {

        return new Vector2(this.x - b.x, this.y - b.y);
    }

    public Vector2 remove(Vector2 b, Vector2 out) {

        out.set(this.x - b.x, this.y - b.y);
        return out;
    }

    public Vector2 remove(float x, float y) {

        return new Vector2(this.x - x, this.y - y);
    }

    public Vector2 remove(float x, float y, Vector2 out) {

        out.set(this.x - x, this.y - y);
        return out;
    }

    public Vector2 remove(float var, Vector2 out) {
        out.set(this.x - var, this.y - var);
        return out;
    }


    public Vector2 remove(float var) {

        return new Vector2(this.x - var, this.y - var);
    }

    public Vector2 remove(int var) {

        return new Vector2(this.x - var, this.y - var);
    }

    public float dot(Vector2 var) {

        return ((this.x * var.x) + (this.y * var.y));
    }

    public float dot(float x, float y) {

        return ((this.x * x) + (this.y * y));
    }

    /**
     * Dots with (var,var), which equals var*(x+y); for (2,3) and var 4 the result is 20.
     */
    public float dot(float var) {

        return ((this.x * var) + (this.y * var));
    }


    /**
     * Delegates to jME Vector2f.cross, which treats both vectors as 3D with z 0. The result
     * therefore has x and y of 0 and z equal to x*b.y - y*b.x; for (1,0) and (0,1) that is
     * (0,0,1).
     */
    public Vector3 cross(Vector2 b) {
        Vector2f a = new Vector2f(this.x, this.y);
        Vector3f out = a.cross(new Vector2f(b.x, b.y));
        return new Vector3(out);
    }

    public Vector3 cross(float x, float y) {
        Vector2f a = new Vector2f(this.x, this.y);
        Vector3f out = a.cross(new Vector2f(x, y));
        return new Vector3(out);
    }


    ////// TESTS ////////

    public boolean equally(Vector2 var) {
        // Exact float comparison through VectorUtils: the result is false when var is null, and
        // there is no tolerance, so values that differ only by rounding error compare unequal.
        return VectorUtils.equals(this, var);
    }

    /**
     * Compares only x and y with the Vector3's x and y; its z is ignored.
     */
    public boolean equally(Vector3 var) {
        return VectorUtils.equals(this, var);
    }


    public boolean equally(float x, float y) {
        return VectorUtils.equals(this, x, y);
    }

    public boolean equally(float var) {
        return VectorUtils.equals(this, var);
    }

    /**
     * The *Local methods below mutate this vector in place and return this for chaining, e.g.
     * v.addLocal(1,1).mulLocal(2) turns (0,0) into (2,2).
     */
    public Vector2 addLocal(Vector3 var) {
        x += var.x;
        y += var.y;
        return this;
    }

    public Vector2 addLocal(Vector2 var) {
        x += var.x;
        y += var.y;
        return this;
    }


    /**
     * Adds var scaled by scale, e.g. (1,1) with var (2,4) and scale 0.5 becomes (2,3).
     */
    public Vector2 addLocal(Vector2 var, float scale) {
        x += var.x * scale;
        y += var.y * scale;
        return this;
    }

    public Vector2 addLocal(float x, float y) {
        this.x += x;
        this.y += y;
        return this;
    }

    public Vector2 addLocal(float var) {
        x += var;
        y += var;
        return this;
    }

    public Vector2 mulLocal(float x, float y) {
        this.x *= x;
        this.y *= y;
        return this;
    }

    public Vector2 mulLocal(Vector2 var) {
        x *= var.x;
        y *= var.y;
        return this;
    }

    public Vector2 mulLocal(Vector3 var) {
        x *= var.x;
        y *= var.y;
        return this;
    }

    public Vector2 mulLocal(float var) {
        x *= var;
        y *= var;
        return this;
    }

    public Vector2 subLocal(Vector2 var) {
        x -= var.x;
        y -= var.y;
        return this;
    }

    public Vector2 subLocal(Vector3 var) {
        x -= var.x;
        y -= var.y;
        return this;
    }

    public Vector2 subLocal(float x, float y) {
        this.x -= x;
        this.y -= y;
        return this;
    }

    public Vector2 subLocal(float var) {
        x -= var;
        y -= var;
        return this;
    }

    /**
     * Dividing by zero leaves Infinity or NaN in the components.
     */
    @SuppressWarnings("UnusedReturnValue")
    public Vector2 divLocal(float var) {
        x /= var;
        y /= var;
        return this;
    }

    public Vector2 divLocal(Vector2 var) {
        x /= var.x;
        y /= var.y;
        return this;
    }

    public Vector2 divLocal(Vector3 var) {
        x /= var.x;
        y /= var.y;
        return this;
    }

    public Vector2 divLocal(float x, float y) {
        this.x /= x;
        this.y /= y;
        return this;
    }


    /////////// Normalizes ///////////

    public Vector2 normalize() {

        // Returns a new unit-length copy: (3,4) has length 5 and becomes (0.6,0.8).
        float length = length();

        // A zero-length vector cannot be scaled to unit length, so a new (0,0) is returned instead
        // of dividing by zero.
        if (length > 0) {
            return new Vector2(this.x / length, this.y / length);
        }

        return new Vector2();
    }

    public Vector2 normalizeLocal() {

        // Same as normalize but overwrites this vector; any length that is not positive, including
        // NaN, resets both components to 0.
        float length = length();

        if (length > 0) {
            x /= length;
            y /= length;
        } else {
            x = 0;
            y = 0;
        }
        return this;
    }

    /**
     * Moves toward var by factor val through Mathf.lerp; a null var or a val of 0 leaves the
     * vector untouched.
     */
    public void lerp(Vector2 var, float val) {

        if (var != null && val != 0) {
            x = Mathf.lerp(this.x, var.x, val);
            y = Mathf.lerp(this.y, var.y, val);
        }

    }

    /**
     * Quick variants skip the null and zero checks, so a null var throws NullPointerException.
     */
    public void lerpQuick(Vector2 var, float val) {
        this.x = Mathf.lerp(this.x, var.x, val);
        this.y = Mathf.lerp(this.y, var.y, val);
    }

    public void lerp(float vx, float vy, float val) {

        if (val != 0) {
            x = Mathf.lerp(this.x, vx, val);
            y = Mathf.lerp(this.y, vy, val);
        }

    }

    public void lerpQuick(float vx, float vy, float val) {
        this.x = Mathf.lerp(this.x, vx, val);
        this.y = Mathf.lerp(this.y, vy, val);
    }

    /**
     * Interpolates both components toward the same scalar target.
     */
    public void lerpQuick(float var, float val) {
        this.x = Mathf.lerp(this.x, var, val);
        this.y = Mathf.lerp(this.y, var, val);
    }




    /**
     * Like lerp but goes through Mathf.blend; only a null var is skipped, and a val of 0 is still
     * passed on.
     */
    public void blend(Vector2 var, float val) {

        if (var != null) {
            x = Mathf.blend(this.x, var.x, val);
            y = Mathf.blend(this.y, var.y, val);
        }

    }

    public void blendQuick(Vector2 var, float val) {
        this.x = Mathf.blend(this.x, var.x, val);
        this.y = Mathf.blend(this.y, var.y, val);
    }

    public void blendQuick(float vx, float vy, float val) {
        this.x = Mathf.blend(this.x, vx, val);
        this.y = Mathf.blend(this.y, vy, val);
    }


    public void blendQuick(float var, float val) {
        this.x = Mathf.blend(this.x, var, val);
        this.y = Mathf.blend(this.y, var, val);
    }


    /**
     * Resets and returns the single shared zeroV. Callers must not keep it or modify it expecting
     * a private copy, because the next zero() call sets it back to (0,0) for everyone.
     */
    public static Vector2 zero() {
        zeroV.x = 0;
        zeroV.y = 0;

        return zeroV;
    }


    public String toString() {

        return "(" + this.x + "," + this.y + ")";
    }


    /**
     * w sets the number of decimals in a US-locale format, so the decimal separator is always a
     * dot; with w 2, (1.234,5) prints as "( 1.23, 5.00 )".
     */
    public String toString(int w) {

        return "( " + String.format(Locale.US, "%." + w + "f", this.x) + ", " + String.format(Locale.US, "%." + w + "f", this.y) + " )";
    }


    /**
     * Static variant without the surrounding parentheses and spaces, e.g. "1.00, 2.50".
     */
    public static String toString(float a, float b, int w) {

        return (String.format(Locale.US, "%." + w + "f", a) + ", " + String.format(Locale.US, "%." + w + "f", b));
    }

    public String toJson() {

        // Serialises through the engine-wide builder from Core.classExporter, which must be
        // initialised before this is called.
        return Core.classExporter.getBuilder().toJson(this);
    }

    public static Vector2 fromJson(String json) {

        // Malformed JSON is logged with its stack trace and null is returned, so callers must
        // check for null; other exception types are not caught here.
        try {
            return Core.classExporter.getBuilder().fromJson(json, Vector2.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }

    }

    public float getX() {

        return this.x;
    }

    public void setX(float var) {

        this.x = var;
    }

    public void set(Vector2 b) {
        this.x = b.x;
        this.y = b.y;
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Sets both components to the same value.
     */
    public void set(float x) {
        this.x = x;
        this.y = x;
    }

    /**
     * Copies from the javax.vecmath Vector2f type, which is a separate class from the jME Vector2f
     * used by cross.
     */
    public void set(javax.vecmath.Vector2f b) {
        this.x = b.x;
        this.y = b.y;
    }

    /**
     * Rotates in place using the standard 2D rotation matrix. Mathf.cos and Mathf.sin receive
     * degress unchanged, so the angle unit is whatever they expect.
     */
    public void rotateLocal(float degress) {

        float cosA = Mathf.cos(degress);
        float senA = Mathf.sin(degress);

        // The old x and y are captured first, so both new values are computed from the original
        // components rather than from one already rotated.
        float xT = x, yT = y;

        float np = xT * cosA - yT * senA;
        float up = xT * senA + yT * cosA;

        set(np, up);

    }

    public float getY() {

        return this.y;
    }


    public void setY(float var) {

        this.y = var;
    }

    /**
     * Returns a new, independent vector; the cached run wrapper is not carried over.
     */
    public Vector2 clone() {

        return new Vector2(this.x, this.y);
    }

    public float length() {

        return Mathf.sqrt((this.x * this.x + this.y * this.y));
    }

    /**
     * Performs the same computation as length().
     */
    public float lengthF() {
        return Mathf.sqrt((this.x * this.x + this.y * this.y));
    }

    /**
     * Squared length with no square root taken, which is cheaper for comparing magnitudes; (3,4)
     * gives 25.
     */
    public float sqrtLength() {

        return (this.x * this.x + this.y * this.y);
    }

    /**
     * Squared distance computed in double with Math.pow and cast back to float; (0,0) to (3,4)
     * gives 25.
     */
    public float sqrtDistance(Vector2 var) {

        return (float) (Math.pow(this.x - var.x, 2) + Math.pow(this.y - var.y, 2));
    }

    public float distance(Vector2 var) {

        return (float) (Math.sqrt(Math.pow(this.x - var.x, 2) + Math.pow(this.y - var.y, 2)));
    }

    public static float length(float x, float y) {

        return Mathf.sqrt((x * x + y * y));
    }

    /**
     * Double-precision overload that uses Math.sqrt instead of Mathf.
     */
    public static double length(double x, double y) {

        return Math.sqrt((x * x + y * y));
    }

    public static float distance(float varX, float varY, float objX, float objY) {

        return (float) (Math.sqrt(Math.pow(varX - objX, 2) + Math.pow(varY - objY, 2)));
    }

    public static float sqrtDistance(float varX, float varY, float objX, float objY) {

        return (float) (Math.pow(varX - objX, 2) + Math.pow(varY - objY, 2));
    }

    /**
     * Creates the wrapper on the first call and caches it in run, so every later call returns the
     * same object for this vector.
     */
    public JAVARuntime.Vector2 toJAVARuntime() {
        if (run == null) {
            run = new JAVARuntime.Vector2(this);
        }
        return run;
    }

    /**
     * Plain dot product of (x,y) with (defaultValue,defaultUp).
     */
    public static float dot(float x, float y, float defaultValue, float defaultUp) {
        return ((x * defaultValue) + (y * defaultUp));
    }

    public static float sqrtLength(float x, float y) {
        return x * x + y * y;
    }
}
