/*
 * Holds three mutable ints that callers change in place through the setters and sumLocal; set and
 * sumLocal return this so calls can chain, equally compares by value, and clone gives an
 * independent copy.
 */
package com.valrerix.enginestable.Engines.Engine.Vector;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Integer triple, such as the three vertex indices of a triangle or a voxel cell.
 */
public class Point3 implements Serializable {
    @Expose
    public int x, y, z;

    public Point3() {
    }

    public Point3(int value) {
        x = y = z = value;
    }

    public Point3(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * A null b throws NullPointerException, because set reads its fields.
     */
    public Point3(Point3 b) {
        set(b);
    }

    public Point3 set(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public Point3 set(Point3 b) {
        return set(b.x, b.y, b.z);
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getZ() {
        return z;
    }

    public void setZ(int z) {
        this.z = z;
    }

    /**
     * Sums wrap on int overflow without error: Integer.MAX_VALUE plus 1 becomes Integer.MIN_VALUE.
     */
    public Point3 sumLocal(Point3 b) {
        x += b.x;
        y += b.y;
        z += b.z;
        return this;
    }

    public Point3 sumLocal(int x, int y, int z) {
        this.x += x;
        this.y += y;
        this.z += z;
        return this;
    }

    /**
     * A null b gives false instead of throwing.
     */
    public boolean equally(Point3 b) {
        return b != null && x == b.x && y == b.y && z == b.z;
    }

    public boolean equally(int x, int y, int z) {
        return this.x == x && this.y == y && this.z == z;
    }

    @Override
    public Point3 clone() {
        return new Point3(x, y, z);
    }

    @Override
    public String toString() {
        // No spaces between values: (1,2,3).
        return "(" + x + "," + y + "," + z + ")";
    }
}
