/*
 * Stores a rectangle as four AtomicFloat fields. x and y use the no-argument constructor, while w
 * and h start at 1. set copies all four values from a PercentageRect through the individual
 * setters.
 */
package com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject;

import JAVARuntime.AtomicFloat;

import com.valrerix.enginestable.Activities.Editor.Interface.Objects.PercentageRect;

public class PanelLink {
    private final AtomicFloat x = new AtomicFloat(), y = new AtomicFloat(), w = new AtomicFloat(1), h = new AtomicFloat(1);

    /**
     * The four values are written one after another, not as a single step.
     */
    public void set(PercentageRect rect){
        setX(rect.getX());
        setY(rect.getY());
        setW(rect.getW());
        setH(rect.getH());
    }


    @Override
    public String toString() {
        // String concatenation calls each AtomicFloat's toString, giving x, y, w and h
        // comma-separated inside square brackets.
        return "[" + x + ", " + y + ", " + w + ", " + h + "]";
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

}
