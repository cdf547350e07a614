/*
 * Holds x, y, w and h as screen fractions, each in an AtomicFloat so that a single read or write
 * is atomic. A new rect starts as the whole screen (0, 0, 1, 1). set copies one field at a time,
 * so a reader running at the same moment may see a mix of old and new values.
 */
package com.valrerix.enginestable.Activities.Editor.Interface.Objects;

import JAVARuntime.AtomicFloat;

public class PercentageRect {
    /**
     * Shared instance that identity() resets and returns to every caller.
     */
    public static final PercentageRect id = new PercentageRect();
    private final AtomicFloat x, y, w, h;

    public PercentageRect() {
        x = new AtomicFloat();
        y = new AtomicFloat();
        w = new AtomicFloat();
        h = new AtomicFloat();

        x.set(0);
        y.set(0);
        w.set(1);
        h.set(1);
    }

    /**
     * Copies the fields in order x, y, w, h, and returns this for chaining.
     */
    public PercentageRect set(PercentageRect that) {
        setX(that.getX());
        setY(that.getY());
        setW(that.getW());
        setH(that.getH());

        return this;
    }

    @Override
    public String toString() {
        return "[" + x + ", " + y + ", " + w + ", " + h + "]";
    }

    @Override
    public PercentageRect clone() {
        return new PercentageRect().set(this);
    }

    public float getX() {
        return x.get();
    }

    public void setX(float x) {
        this.x.set(x);
    }

    public float getY() {
        return y.get();
    }

    public void setY(float y) {
        this.y.set(y);
    }

    public float getW() {
        return w.get();
    }

    public void setW(float w) {
        this.w.set(w);
    }

    public float getH() {
        return h.get();
    }

    public void setH(float h) {
        this.h.set(h);
    }

    /**
     * Resets and returns the shared static rect rather than a new one, so a caller that changes it
     * alters what every other identity() holder sees.
     */
    public static PercentageRect identity() {
        PercentageRect id = PercentageRect.id;
        id.setX(0);
        id.setY(0);
        id.setW(1);
        id.setH(1);
        return id;
    }
}
