/*
 * Holds an axis-aligned box as nine floats: the max corner (x, y, z), the min corner (xn, yn, zn)
 * and a center (cx, cy, cz), stored as given with no check that min ≤ max. Getters copy these into
 * new or caller-supplied Vector3 objects. Derived queries compute half-extents, corner distances,
 * a radius and per-axis overlap. calculateForMatrix builds a new box from what BoundingBox returns
 * for the corners and a matrix, and toJAVARuntime lazily creates and caches a JAVARuntime.AABB
 * wrapper.
 */
package com.valrerix.enginestable.Engines.Engine.Vector;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Locale;
import java.util.Objects;

public class AABB extends com.valrerix.enginestable.Engines.Engine.Vector.Calculations implements Serializable {

    @Expose
    public float x, y, z, xn, yn, zn, cx, cy, cz;

    /**
     * Cached wrapper, set by setRuntime or created on the first toJAVARuntime call and returned on
     * every later call.
     */
    JAVARuntime.AABB run;

    public AABB(float x, float y, float z, float xn, float yn, float zn, float cx, float cy, float cz) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.xn = xn;
        this.yn = yn;
        this.zn = zn;
        this.cx = cx;
        this.cy = cy;
        this.cz = cz;
    }

    public AABB() {
        this.x = 0;
        this.y = 0;
        this.z = 0;
        this.xn = 0;
        this.yn = 0;
        this.zn = 0;
        this.cx = 0;
        this.cy = 0;
        this.cz = 0;
    }

    public void setRuntime(JAVARuntime.AABB run){
        this.run = run;
    }

    public JAVARuntime.AABB toJAVARuntime() {
        if (run == null) {
            run = new JAVARuntime.AABB(this);
        }
        return run;
    }

    /**
     * Distance of the max corner from the origin, not a box size; lengthMin does the same for the
     * min corner.
     */
    public float lengthMax() {
        float tx = x * x;
        float ty = y * y;
        float tz = z * z;
        return (float) Math.sqrt(tx + ty + tz);
    }

    public float lengthMin() {
        float tx = xn * xn;
        float ty = yn * yn;
        float tz = zn * zn;
        return (float) Math.sqrt(tx + ty + tz);
    }

    public float getCx() {
        return cx;
    }

    public float getCy() {
        return cy;
    }

    public float getCz() {
        return cz;
    }

    public Vector3 getCenter() {
        return new Vector3(cx, cy, cz);
    }

    /**
     * Writes into v and returns it, so a caller can reuse one vector instead of allocating.
     */
    public Vector3 getCenter(Vector3 v) {
        v.x = cx;
        v.y = cy;
        v.z = cz;
        return v;
    }

    public Vector3 getMin() {
        return new Vector3(xn, yn, zn);
    }

    public Vector3 getMin(Vector3 v) {
        v.x = xn;
        v.y = yn;
        v.z = zn;
        return v;
    }

    public float getMinX() {
        return xn;
    }

    public float getMinY() {
        return yn;
    }

    public float getMinZ() {
        return zn;
    }

    public Vector3 getMax() {
        return new Vector3(x, y, z);
    }

    public Vector3 getMax(Vector3 v) {
        v.x = x;
        v.y = y;
        v.z = z;
        return v;
    }

    public float getMaxX() {
        return x;
    }

    public float getMaxY() {
        return y;
    }

    public float getMaxZ() {
        return z;
    }

    public Vector3 getBoundBoxSize() {
        return getBoundBoxSize(new Vector3());
    }

    public Vector3 getBoundBoxSize(Vector3 out) {
        out.set(getBoundBoxSizeX(), getBoundBoxSizeY(), getBoundBoxSizeZ());
        return out;
    }

    /**
     * Half the extent on each axis: max 3 and min -1 give 2.
     */
    public float getBoundBoxSizeX(){
        return (getMaxX() - getMinX()) / 2F;
    }

    public float getBoundBoxSizeY(){
        return (getMaxY() - getMinY()) / 2F;
    }

    public float getBoundBoxSizeZ(){
        return (getMaxZ() - getMinZ()) / 2F;
    }

    /**
     * Passes the min and max corners as points with w = 1, together with the matrix, to
     * BoundingBox and reads back its actualMin and actualMax. Each axis is then ordered so the
     * result keeps min ≤ max: actualMin x = 4 and actualMax x = -2 give xn = -2, x = 4 and cx = 1.
     * The receiver is left unchanged and its run wrapper isn't carried over.
     */
    public AABB calculateForMatrix(float[] matrix) {
        Objects.requireNonNull(matrix, "matrix can't be null");

        float[] localMin = new float[]{xn, yn, zn, 1};
        float[] localMax = new float[]{x, y, z, 1};

        BoundingBox box = new BoundingBox("", localMin, localMax, matrix);

        AABB out = new AABB();

        if (box.actualMax[0] >= box.actualMin[0]) {
            out.xn = box.actualMin[0];
            out.x = box.actualMax[0];

            out.cx = (box.actualMax[0] + box.actualMin[0]) / 2F;

        } else {
            out.x = box.actualMin[0];
            out.xn = box.actualMax[0];

            out.cx = (box.actualMin[0] + box.actualMax[0]) / 2F;
        }

        if (box.actualMax[1] >= box.actualMin[1]) {
            out.yn = box.actualMin[1];
            out.y = box.actualMax[1];

            out.cy = (box.actualMax[1] + box.actualMin[1]) / 2F;

        } else {
            out.y = box.actualMin[1];
            out.yn = box.actualMax[1];

            out.cy = (box.actualMin[1] + box.actualMax[1]) / 2F;
        }

        if (box.actualMax[2] >= box.actualMin[2]) {
            out.zn = box.actualMin[2];
            out.z = box.actualMax[2];

            out.cz = (box.actualMax[2] + box.actualMin[2]) / 2F;

        } else {
            out.z = box.actualMin[2];
            out.zn = box.actualMax[2];

            out.cz = (box.actualMin[2] + box.actualMax[2]) / 2F;
        }

        return out;
    }

    /**
     * Boxes overlap only when their intervals overlap on all three axes; touching counts, so x
     * ranges [0, 2] and [2, 5] overlap.
     */
    public boolean overlaps(AABB other) {
        return isOverlapping(getMaxX(), getMinX(), other.getMaxX(), other.getMinX()) &&
                isOverlapping(getMaxY(), getMinY(), other.getMaxY(), other.getMinY()) &&
                isOverlapping(getMaxZ(), getMinZ(), other.getMaxZ(), other.getMinZ());
    }

    private boolean isOverlapping(float max0, float min0, float max1, float min1) {
        return max0 >= min1 && max1 >= min0;
    }

    /**
     * Picks whichever corner is farther from the origin and returns its distance to the stored
     * center: min (0,0,0), max (2,2,2) and center (1,1,1) give sqrt(3) ≈ 1.732.
     */
    public float getRadius(){
        float lenghtMaxVal = lengthMax();
        float lenghtMinVal = lengthMin();

        return (float) (  (lenghtMaxVal >= lenghtMinVal) ? Math.sqrt(Math.pow(x - cx, 2f) + Math.pow(y - cy, 2f) + Math.pow(z - cz, 2f)) : Math.sqrt(Math.pow(xn - cx, 2f) + Math.pow(yn - cy, 2f) + Math.pow(zn - cz, 2f)));
    }

    @Override
    public String toString() {
        // Prints only the max corner.
        return "( " + x + " , " + y + " , " + z + " )";
    }

    /**
     * Locale.US keeps '.' as the decimal separator; with nDecimals = 2, 1.23456 prints as 1.23.
     */
    public String toString(int nDecimals) {
        return "( " + String.format(Locale.US, "%." + nDecimals + "f", x) + " , " + String.format(Locale.US, "%." + nDecimals + "f", y) + " , " + String.format(Locale.US, "%." + nDecimals + "f", z) + " )";
    }

    @Override
    public AABB clone() {
        // Copies the nine floats; the clone starts with no cached run wrapper.
        return new AABB(this.x, this.y, this.z, this.xn, this.yn, this.zn, cx, cy, cz);
    }
}
