/*
 * Per-finger touch state: current and previous positions, a slide vector and a pressed flag, all
 * set by callers through the setters.
 */
package com.valrerix.enginestable.Engines.Input.VOS;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;

/**
 * Finger Touch
 */
public class FTouch {
    /**
     * Starts from new Vector2(-1f) rather than the default constructor used for position.
     */
    private final Vector2 oldPosition = new Vector2(-1f);
    public final Vector2 position = new Vector2();
    private final Vector2 slide = new Vector2();
    public boolean pressed = false;
    private final Vector2 clonedSlide = new Vector2();

    public void setPosition(float x, float y) {
        this.position.x = x;
        this.position.y = y;
    }

    public void setSlide(float x, float y) {
        this.slide.x = x;
        this.slide.y = y;
    }

    public void setOldPosition(float x, float y) {
        this.oldPosition.x = x;
        this.oldPosition.y = y;
    }

    public Vector2 getPosition() {
        return position;
    }

    public Vector2 getOldPosition() {
        return oldPosition;
    }

    /**
     * Copies slide into one reused vector, so callers cannot change the stored slide, but the
     * returned object is overwritten by the next call.
     */
    public Vector2 getSlide() {
        clonedSlide.set(slide);
        return clonedSlide;
    }

    public boolean isPressed() {
        return pressed;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }
}
