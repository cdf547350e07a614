/*
 * Holds a 3D point or direction as three floats and provides arithmetic, products, normals,
 * angles, lengths, interpolation and conversions for it. Most operations come in three forms that
 * share the same formula: one allocates the result, one writes into a caller-supplied out vector
 * through set, and one changes this vector in place. Out-argument methods work out every component
 * before set writes any of them, so out may be this or the operand. Conversions cover jME and
 * vecmath vectors, float arrays and Vector4, and JSON goes through the shared Gson builder on
 * Core.classExporter. A scripting-side wrapper is created on first request and cached in the
 * vector.
 */
package com.valrerix.enginestable.Engines.Engine.Vector;

import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

import java.io.Serializable;
import java.util.Locale;

/**
 * Plain 3D float vector. As in Vector2, methods without "Local" or an out argument return a new
 * Vector3 and leave this one unchanged, add(Vector3, float) aside, which moves this one as its
 * callers expect; the "Local" methods change this vector and return it so calls can be chained.
 */
public class Vector3 implements Serializable {
    /**
     * Only these three fields carry the value; each method reads or writes them directly, with no
     * caching of length or normal.
     */
    @Expose
    public float x, y, z;
    /**
     * Cached wrapper handed out by toJAVARuntime; being transient, Java serialization skips it,
     * and clone does not copy it.
     */
    transient JAVARuntime.Vector3 run;

    public Vector3() {
        x = y = z = 0;
    }

    public Vector3(float var) {
        x = y = z = var;
    }

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Each double is narrowed to float, so precision beyond float is lost; for example 0.1 becomes
     * the nearest float.
     */
    public Vector3(double x, double y, double z) {
        this.x = (float) x;
        this.y = (float) y;
        this.z = (float) z;
    }

    /**
     * z is set to 0, so a 2D point lies on the z = 0 plane.
     */
    public Vector3(float x, float y) {
        this.x = x;
        this.y = y;
        this.z = 0;
    }

    public Vector3(Vector3 b) {
        x = b.x;
        y = b.y;
        z = b.z;
    }

    public Vector3(Vector2 b) {
        x = b.x;
        y = b.y;
        z = 0;
    }

    public Vector3(Vector2 b, float z) {
        x = b.x;
        y = b.y;
        this.z = z;
    }

    /**
     * Reads only the first three entries; an array shorter than three throws
     * ArrayIndexOutOfBoundsException.
     */
    public Vector3(float[] values) {
        x = values[0];
        y = values[1];
        z = values[2];
    }

    public Vector3(com.jme3.math.Vector3f b) {
        x = b.x;
        y = b.y;
        z = b.z;
    }

    public Vector3(javax.vecmath.Vector3f b) {
        x = b.x;
        y = b.y;
        z = b.z;
    }

    ///Arithmetic///

    public Vector3 add(Vector3 b) {
        return new Vector3(x + b.x, y + b.y, z + b.z);
    }

    /**
     * set receives all three sums before assigning, so out may be this or b; for example a.add(b,
     * a) is the same as a.addLocal(b).
     */
    public Vector3 add(Vector3 b, Vector3 out) {
        out.set(x + b.x, y + b.y, z + b.z);
        return out;
    }

    public Vector3 add(float x, float y, float z) {
        return new Vector3(this.x + x, this.y + y, this.z + z);
    }

    public Vector3 add(float x, float y, float z, Vector3 out) {
        out.set(this.x + x, this.y + y, this.z + z);
        return out;
    }

    public Vector3 add(float var) {
        return new Vector3(x + var, y + var, z + var);
    }

    public Vector3 add(float var, Vector3 out) {
        out.set(x + var, y + var, z + var);
        return out;
    }

    /**
     * Moves this vector by b scaled by scale, in place, and returns it: (0,0,0) add((0,1,0), 3)
     * becomes (0,3,0).
     */
    public Vector3 add(Vector3 b, float scale) {
        return addLocal(b, scale);
    }

    public Vector3 sub(Vector3 b) {
        return new Vector3(x - b.x, y - b.y, z - b.z);
    }

    public Vector3 sub(Vector3 b, Vector3 out) {
        out.set(x - b.x, y - b.y, z - b.z);
        return out;
    }

    public Vector3 sub(float x, float y, float z) {
        return new Vector3(this.x - x, this.y - y, this.z - z);
    }

    public Vector3 sub(float x, float y, float z, Vector3 out) {
        out.set(this.x - x, this.y - y, this.z - z);
        return out;
    }

    public Vector3 sub(float var) {
        return new Vector3(x - var, y - var, z - var);
    }

    public Vector3 sub(float var, Vector3 out) {
        out.set(x - var, y - var, z - var);
        return out;
    }

    public Vector3 mul(Vector3 b) {
        return new Vector3(x * b.x, y * b.y, z * b.z);
    }

    public Vector3 mul(Vector3 b, Vector3 out) {
        out.set(x * b.x, y * b.y, z * b.z);
        return out;
    }

    public Vector3 mul(float x, float y, float z) {
        return new Vector3(this.x * x, this.y * y, this.z * z);
    }

    public Vector3 mul(float var) {
        return new Vector3(x * var, y * var, z * var);
    }

    public Vector3 mul(float var, Vector3 out) {
        out.set(x * var, y * var, z * var);
        return out;
    }

    /**
     * Float division never throws: dividing by a zero component gives Infinity, or NaN for 0/0, in
     * that component.
     */
    public Vector3 div(Vector3 b) {
        return new Vector3(x / b.x, y / b.y, z / b.z);
    }

    public Vector3 div(Vector3 b, Vector3 out) {
        out.set(x / b.x, y / b.y, z / b.z);
        return out;
    }

    public Vector3 div(float x, float y, float z) {
        return new Vector3(this.x / x, this.y / y, this.z / z);
    }

    public Vector3 div(float var) {
        return new Vector3(x / var, y / var, z / var);
    }

    public Vector3 div(float var, Vector3 out) {
        out.set(x / var, y / var, z / var);
        return out;
    }

    ///Local arithmetic///

    public Vector3 addLocal(Vector3 var) {
        x += var.x;
        y += var.y;
        z += var.z;
        return this;
    }

    /**
     * Adds var scaled by scale: this + var * scale.
     */
    public Vector3 addLocal(Vector3 var, float scale) {
        x += var.x * scale;
        y += var.y * scale;
        z += var.z * scale;
        return this;
    }

    /**
     * Only x and y change; z keeps its value, unlike the Vector3(Vector2) constructor, which sets
     * z to 0.
     */
    public Vector3 addLocal(Vector2 var) {
        x += var.x;
        y += var.y;
        return this;
    }

    public Vector3 addLocal(float x, float y, float z) {
        this.x += x;
        this.y += y;
        this.z += z;
        return this;
    }

    /**
     * Adds (x, y, z) scaled by scale.
     */
    public Vector3 addLocal(float x, float y, float z, float scale) {
        this.x += x * scale;
        this.y += y * scale;
        this.z += z * scale;
        return this;
    }

    public Vector3 addLocal(float var) {
        x += var;
        y += var;
        z += var;
        return this;
    }

    public Vector3 subLocal(Vector3 var) {
        x -= var.x;
        y -= var.y;
        z -= var.z;
        return this;
    }

    public Vector3 subLocal(float x, float y, float z) {
        this.x -= x;
        this.y -= y;
        this.z -= z;
        return this;
    }

    public Vector3 subLocal(float var) {
        x -= var;
        y -= var;
        z -= var;
        return this;
    }

    public Vector3 mulLocal(Vector3 var) {
        x *= var.x;
        y *= var.y;
        z *= var.z;
        return this;
    }

    public Vector3 mulLocal(float x, float y, float z) {
        this.x *= x;
        this.y *= y;
        this.z *= z;
        return this;
    }

    public Vector3 mulLocal(float var) {
        x *= var;
        y *= var;
        z *= var;
        return this;
    }

    public Vector3 divLocal(Vector3 var) {
        x /= var.x;
        y /= var.y;
        z /= var.z;
        return this;
    }

    public Vector3 divLocal(float x, float y, float z) {
        this.x /= x;
        this.y /= y;
        this.z /= z;
        return this;
    }

    public Vector3 divLocal(float var) {
        x /= var;
        y /= var;
        z /= var;
        return this;
    }

    ///Products///

    public float dot(Vector3 var) {
        return x * var.x + y * var.y + z * var.z;
    }

    public float dot(float x, float y, float z) {
        return this.x * x + this.y * y + this.z * z;
    }

    /**
     * Each component is widened to double before multiplying, so the products and their sum keep
     * double precision; the result can differ slightly from dot.
     */
    public double dotProductDouble(Vector3 var) {
        return (double) x * var.x + (double) y * var.y + (double) z * var.z;
    }

    public static float dot(Vector3 a, Vector3 b) {
        return a.x * b.x + a.y * b.y + a.z * b.z;
    }

    public static float dot(float ax, float ay, float az, float bx, float by, float bz) {
        return ax * bx + ay * by + az * bz;
    }

    public Vector3 cross(Vector3 b) {
        return cross(b, new Vector3());
    }

    /**
     * Right-handed cross product this x b. out may be this or b: the components are computed
     * before they are written.
     */
    public Vector3 cross(Vector3 b, Vector3 out) {
        return cross(b.x, b.y, b.z, out);
    }

    public Vector3 cross(float bx, float by, float bz, Vector3 out) {
        // The components go into locals first, so out aliasing this or b is harmless. Example:
        // (1,0,0) x (0,1,0) gives (0, 0, 1 - 0) = (0,0,1).
        float cx = y * bz - z * by;
        float cy = z * bx - x * bz;
        float cz = x * by - y * bx;
        out.set(cx, cy, cz);
        return out;
    }

    public static Vector3 crossProduct(Vector3 a, Vector3 b) {
        return a.cross(b, new Vector3());
    }

    public static Vector3 crossProduct(Vector3 a, Vector3 b, Vector3 out) {
        return a.cross(b, out);
    }

    /**
     * Normal of the triangle a, b, c wound counter-clockwise: normalize((b - a) x (c - a)).
     * Collinear corners give (0, 0, 0).
     */
    public static Vector3 triangleNormal(Vector3 a, Vector3 b, Vector3 c) {
        return triangleNormal(a, b, c, new Vector3());
    }

    public static Vector3 triangleNormal(com.jme3.math.Vector3f a, com.jme3.math.Vector3f b, com.jme3.math.Vector3f c) {
        Vector3 out = new Vector3();
        triangleNormal(a.x, a.y, a.z, b.x, b.y, b.z, c.x, c.y, c.z, out);
        // The jME corners are passed as plain floats, so no intermediate Vector3 is built; the
        // result is normalized just like the Vector3 overload.
        return out.normalizeLocal();
    }

    public static Vector3 triangleNormal(Vector3 a, Vector3 b, Vector3 c, Vector3 out) {
        triangleNormal(a.x, a.y, a.z, b.x, b.y, b.z, c.x, c.y, c.z, out);
        return out.normalizeLocal();
    }

    /**
     * Unnormalized (b - a) x (c - a): its length is twice the triangle's area.
     */
    public static Vector3 triangleNormal(float ax, float ay, float az, float bx, float by, float bz, float cx, float cy, float cz, Vector3 out) {
        float e1x = bx - ax, e1y = by - ay, e1z = bz - az;
        float e2x = cx - ax, e2y = cy - ay, e2z = cz - az;
        // Example: a (0,0,0), b (1,0,0), c (0,1,0) give edges (1,0,0) and (0,1,0), so out is
        // (0,0,1), length 1, twice the area 0.5.
        out.set(e1y * e2z - e1z * e2y, e1z * e2x - e1x * e2z, e1x * e2y - e1y * e2x);
        return out;
    }

    /**
     * Mirrors direction about the plane with the given unit normal: d - 2 (d . n) n.
     */
    public static Vector3 reflect(Vector3 direction, Vector3 normal, Vector3 out) {
        // d already holds twice the projection. Example: direction (1,-1,0), normal (0,1,0) gives
        // d = -2 and out (1, -1 + 2, 0) = (1,1,0).
        float d = 2f * dot(direction, normal);
        out.set(direction.x - d * normal.x, direction.y - d * normal.y, direction.z - d * normal.z);
        return out;
    }

    public static Vector3 reflect(Vector3 direction, Vector3 normal) {
        return reflect(direction, normal, new Vector3());
    }

    /**
     * Unsigned angle in degrees between the two directions, 0..180.
     */
    public static float angle(Vector3 from, Vector3 to) {
        // The square root of the product of squared lengths equals |from| times |to| using a
        // single sqrt; for example (1,0,0) and (0,2,0) give sqrt(1 * 4) = 2.
        double denominator = Math.sqrt((double) from.sqrtLength() * (double) to.sqrtLength());
        // If either vector has zero length the angle is undefined, so 0 is returned instead of
        // dividing by almost nothing.
        if (denominator < 1e-15) {
            return 0F;
        }
        double cos = dot(from, to) / denominator;
        // Rounding can push the ratio just past 1 or -1, where Math.acos would return NaN;
        // clamping keeps the result within 0..180.
        if (cos > 1) cos = 1;
        if (cos < -1) cos = -1;
        return (float) Math.toDegrees(Math.acos(cos));
    }

    /**
     * Angle in degrees from "from" to "to", positive when (from x to) points along axis, negative
     * otherwise; for example from (0,0,1) to (1,0,0) about up gives 90.
     */
    public static float signedAngle(Vector3 from, Vector3 to, Vector3 axis) {
        float unsigned = angle(from, to);
        // Inline cross product from x to, so no temporary Vector3 is allocated. Example: from
        // (0,0,1), to (1,0,0) give (0,1,0).
        float cx = from.y * to.z - from.z * to.y;
        float cy = from.z * to.x - from.x * to.z;
        float cz = from.x * to.y - from.y * to.x;
        float sign = Math.signum(axis.x * cx + axis.y * cy + axis.z * cz);
        // A zero sign arises when the vectors are parallel or their cross product lies
        // perpendicular to axis; the unsigned angle is then returned as positive.
        if (sign == 0) {
            sign = 1;
        }
        return unsigned * sign;
    }

    ///Normalizes///

    public Vector3 normalize() {
        return normalize(new Vector3());
    }

    /**
     * A zero length gives (0,0,0) instead of dividing by zero.
     */
    public Vector3 normalize(Vector3 out) {
        // length is read before set runs, and all three quotients are computed before any field is
        // written, so out may be this, which normalizeLocal relies on.
        float length = length();
        if (length > 0) {
            out.set(x / length, y / length, z / length);
        } else {
            out.set(0, 0, 0);
        }
        return out;
    }

    public Vector3 normalizeLocal() {
        return normalize(this);
    }

    /**
     * Treats the components as weights and scales them so that they add up to 1; for example
     * (1, 1, 2) becomes (0.25, 0.25, 0.5). A zero sum leaves the vector unchanged.
     */
    public Vector3 normalizeHasWeights() {
        // Example: (2, 2, 4) sums to 8 and becomes (0.25, 0.25, 0.5). Only the sum is checked, so
        // weights of mixed sign can sum near zero and grow very large.
        float sum = x + y + z;
        if (sum != 0) {
            x /= sum;
            y /= sum;
            z /= sum;
        }
        return this;
    }

    ///Lengths and distances///

    public float length() {
        // length and lengthF use the same formula and return the same value.
        return Mathf.sqrt(x * x + y * y + z * z);
    }

    public float lengthF() {
        return Mathf.sqrt(x * x + y * y + z * z);
    }

    /**
     * Squared length; no square root is taken. For example, (1,2,2) gives 9.
     */
    public float sqrtLength() {
        return x * x + y * y + z * z;
    }

    public static float length(float x, float y, float z) {
        return Mathf.sqrt(x * x + y * y + z * z);
    }

    public static float sqrtLength(float x, float y, float z) {
        return x * x + y * y + z * z;
    }

    public float distance(Vector3 var) {
        return Mathf.sqrt(sqrtDistance(var));
    }

    public float distance(float x, float y, float z) {
        return Mathf.sqrt(sqrtDistance(x, y, z));
    }

    /**
     * Squared distance; no square root is taken.
     */
    public float sqrtDistance(Vector3 var) {
        return sqrtDistance(var.x, var.y, var.z);
    }

    public float sqrtDistance(float x, float y, float z) {
        // The differences are taken as this minus the point; squaring makes the order irrelevant.
        float dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Squared distance on the x/z plane only.
     */
    public float sqrtDistanceIgnoreY(Vector3 var) {
        return sqrtDistanceIgnoreY(var.x, var.z);
    }

    public float sqrtDistanceIgnoreY(float x, float z) {
        // Example: (1,5,2) against x 4, z 6 gives dx -3, dz -4, so 9 + 16 = 25; y plays no part.
        float dx = this.x - x, dz = this.z - z;
        return dx * dx + dz * dz;
    }

    public static float distance(Vector3 a, Vector3 b) {
        return a.distance(b);
    }

    public static float distance(float ax, float ay, float az, float bx, float by, float bz) {
        return Mathf.sqrt(sqrtDistance(ax, ay, az, bx, by, bz));
    }

    public static float sqrtDistance(Vector3 a, Vector3 b) {
        return a.sqrtDistance(b);
    }

    public static float sqrtDistance(float ax, float ay, float az, float bx, float by, float bz) {
        float dx = ax - bx, dy = ay - by, dz = az - bz;
        return dx * dx + dy * dy + dz * dz;
    }

    ///Interpolation///

    /**
     * A null target or a factor of 0 leaves this vector unchanged.
     */
    public void lerp(Vector3 var, float val) {
        // Unlike lerpQuick, a null target is skipped instead of throwing NullPointerException.
        if (var != null && val != 0) {
            lerpQuick(var, val);
        }
    }

    /**
     * Moves this vector the fraction val of the way to var, in place; val 0 leaves it and val 1
     * reaches var.
     */
    public Vector3 lerpLocal(Vector3 var, float val) {
        lerpQuick(var, val);
        return this;
    }

    /**
     * No null check: a null var throws NullPointerException. The vector is changed in place and
     * nothing is returned.
     */
    public void lerpQuick(Vector3 var, float val) {
        x = Mathf.lerp(x, var.x, val);
        y = Mathf.lerp(y, var.y, val);
        z = Mathf.lerp(z, var.z, val);
    }

    public void lerpQuick(float vx, float vy, float vz, float val) {
        x = Mathf.lerp(x, vx, val);
        y = Mathf.lerp(y, vy, val);
        z = Mathf.lerp(z, vz, val);
    }

    public void blend(Vector3 var, float val) {
        // Only a null target is skipped; the mixing rule is whatever Mathf.blend applies per
        // component.
        if (var != null) {
            blendQuick(var, val);
        }
    }

    public void blendQuick(Vector3 var, float val) {
        x = Mathf.blend(x, var.x, val);
        y = Mathf.blend(y, var.y, val);
        z = Mathf.blend(z, var.z, val);
    }

    /**
     * Rotates this vector by the Euler angles (degrees, as Quaternion.fromEuler takes them).
     */
    public Vector3 rotateLocal(float eulerX, float eulerY, float eulerZ) {
        // A new quaternion is built on every call, so rotating many vectors by the same angles
        // repeats the Euler conversion each time.
        Quaternion rotation = Quaternion.createFromEuler(eulerX, eulerY, eulerZ);
        rotation.rotateVector(this, this);
        return this;
    }

    ///Tests///

    public boolean equally(Vector3 var) {
        // Comparison is delegated entirely to VectorUtils.equals; each overload passes this and
        // the other value unchanged.
        return VectorUtils.equals(this, var);
    }

    public boolean equally(float x, float y, float z) {
        return VectorUtils.equals(this, x, y, z);
    }

    public boolean equally(float var) {
        return VectorUtils.equals(this, var);
    }

    public boolean equally(javax.vecmath.Vector3f var) {
        return VectorUtils.equals(this, var);
    }

    ///Setters and getters///

    public Vector3 set(Vector3 b) {
        x = b.x;
        y = b.y;
        z = b.z;
        return this;
    }

    public Vector3 set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public Vector3 set(double x, double y, double z) {
        this.x = (float) x;
        this.y = (float) y;
        this.z = (float) z;
        return this;
    }

    public Vector3 set(float var) {
        x = y = z = var;
        return this;
    }

    /**
     * z keeps its current value; only x and y are copied.
     */
    public Vector3 set(Vector2 b) {
        x = b.x;
        y = b.y;
        return this;
    }

    /**
     * Like the array constructor, reads indices 0 to 2 and throws on an array shorter than three.
     */
    public Vector3 set(float[] values) {
        x = values[0];
        y = values[1];
        z = values[2];
        return this;
    }

    public Vector3 set(javax.vecmath.Vector3f b) {
        x = b.x;
        y = b.y;
        z = b.z;
        return this;
    }

    public Vector3 set(com.jme3.math.Vector3f b) {
        x = b.x;
        y = b.y;
        z = b.z;
        return this;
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

    /**
     * Copies x, y, z into the vector and leaves its w alone.
     */
    public com.jme3.math.Vector4f fillOut(com.jme3.math.Vector4f out) {
        out.x = x;
        out.y = y;
        out.z = z;
        return out;
    }

    public Vector4 fillOut(Vector4 out) {
        out.x = x;
        out.y = y;
        out.z = z;
        return out;
    }

    /**
     * Writes indices 0 to 2 only; any further entries in out are left unchanged.
     */
    public float[] fillOut(float[] out) {
        out[0] = x;
        out[1] = y;
        out[2] = z;
        return out;
    }

    /**
     * A fresh array each call, so changing it does not affect this vector.
     */
    public float[] toArray() {
        return new float[]{x, y, z};
    }

    public javax.vecmath.Vector3f toVector3f() {
        return new javax.vecmath.Vector3f(x, y, z);
    }

    public javax.vecmath.Vector3f toVector3f(javax.vecmath.Vector3f out) {
        out.set(x, y, z);
        return out;
    }

    public com.jme3.math.Vector3f toVector3fJME() {
        return new com.jme3.math.Vector3f(x, y, z);
    }

    public com.jme3.math.Vector3f toVector3fJME(com.jme3.math.Vector3f out) {
        out.set(x, y, z);
        return out;
    }

    @Override
    public Vector3 clone() {
        // The copy carries only x, y and z; its run field starts as null.
        return new Vector3(x, y, z);
    }

    /**
     * Null-safe copy: a null input gives null.
     */
    public static Vector3 clone(Vector3 var) {
        return var == null ? null : var.clone();
    }

    ///Constants (each call returns a new vector, so callers may change it)///

    public static Vector3 up() {
        return new Vector3(0, 1, 0);
    }

    public static Vector3 forward() {
        return new Vector3(0, 0, 1);
    }

    public static Vector3 right() {
        return new Vector3(1, 0, 0);
    }

    ///Text///

    @Override
    public String toString() {
        // Example: (1.5, 0, -2) prints as "(1.5,0.0,-2.0)", using Float's own text form.
        return "(" + x + "," + y + "," + z + ")";
    }

    /**
     * w is the number of decimal places; Locale.US keeps the dot separator on every device.
     */
    public String toString(int w) {
        // Example: w = 2 with (1.5, 0, 2) prints "( 1.50, 0.00, 2.00 )".
        return "( " + String.format(Locale.US, "%." + w + "f", x) + ", " + String.format(Locale.US, "%." + w + "f", y)
                + ", " + String.format(Locale.US, "%." + w + "f", z) + " )";
    }

    public String toJson() {
        return Core.classExporter.getBuilder().toJson(this);
    }

    public static Vector3 fromJson(String json) {
        try {
            // Only malformed JSON is caught and turned into null after a stack trace; other
            // exceptions from the builder propagate to the caller.
            return Core.classExporter.getBuilder().fromJson(json, Vector3.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Replaces the cached wrapper, so later toJAVARuntime calls return this one instead of
     * creating another.
     */
    public void setRuntime(JAVARuntime.Vector3 run) {
        this.run = run;
    }

    public JAVARuntime.Vector3 toJAVARuntime() {
        // Created on the first request and then reused, so every later call returns the same
        // wrapper until setRuntime replaces it.
        if (run == null) {
            run = new JAVARuntime.Vector3(this);
        }
        return run;
    }
}
