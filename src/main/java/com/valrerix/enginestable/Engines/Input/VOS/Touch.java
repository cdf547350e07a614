package com.valrerix.enginestable.Engines.Input.VOS;

import com.valrerix.enginestable.Activities.Editor.Interface.Objects.PercentageRect;
import com.valrerix.enginestable.Activities.Editor.Panels.GameView.GameView;
import com.valrerix.enginestable.Activities.Editor.Panels.GameView.StaticCalls;
import com.valrerix.enginestable.Engines.Engine.Screen;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;

/**
 * One finger slot as the engine sees it during a frame. Input keeps one instance per slot for the
 * whole run, so callers may hold a Touch across frames and compare it by identity. The states are
 * refreshed once a frame by Input.preFrame: down is true on the first frame of a press, up on the
 * frame the finger lifts, pressed from the down frame until the up frame. Positions are window
 * pixels, y growing downwards.
 */
public class Touch {
    public final int id;
    private final Vector2 position = new Vector2();
    private final Vector2 startPosition = new Vector2();
    private final Vector2 slide = new Vector2();
    private final Vector2 clonedSlide = new Vector2();
    private boolean down = false;
    private boolean pressed = false;
    private boolean up = false;
    /**
     * Set once the finger has moved farther than Input's slide threshold from where it went down;
     * it stays set until the next press, so the up frame of a drag still reports slided.
     */
    public boolean slided = false;
    JAVARuntime.Touch run;

    public Touch(int id) {
        this.id = id;
    }

    /**
     * Called by Input on the first frame of a press (the *Slot methods are Input's alone).
     */
    public void beginSlot(float x, float y) {
        position.set(x, y);
        startPosition.set(x, y);
        slide.set(0, 0);
        slided = false;
        down = true;
        pressed = true;
        up = false;
    }

    /**
     * Called by Input on the frames between down and up with the finger's latest position.
     */
    public void moveSlot(float x, float y, float slideThreshold) {
        slide.set(x - position.x, y - position.y);
        position.set(x, y);
        if (!slided && startPosition.distance(position) > slideThreshold) {
            slided = true;
        }
        down = false;
        pressed = true;
        up = false;
    }

    /**
     * Called by Input on the frame the finger lifts.
     */
    public void endSlot(float x, float y) {
        slide.set(x - position.x, y - position.y);
        position.set(x, y);
        down = false;
        pressed = false;
        up = true;
    }

    /**
     * Called by Input on every frame while the slot is free.
     */
    public void idleSlot() {
        slide.set(0, 0);
        down = false;
        pressed = false;
        up = false;
    }

    public boolean isDown() {
        return down;
    }

    public boolean isPressed() {
        return pressed;
    }

    public boolean isUp() {
        return up;
    }

    /**
     * True while no finger holds this slot (the up frame included).
     */
    public boolean isReleased() {
        return !pressed;
    }

    public boolean isSlided() {
        return slided;
    }

    /**
     * Returns the live vector; callers must not change it.
     */
    public Vector2 getPosition() {
        return position;
    }

    public Vector2 getStartPosition() {
        return startPosition;
    }

    /**
     * The movement since the previous frame, as a shared copy that the next call overwrites.
     */
    public Vector2 getSlide() {
        clonedSlide.set(slide);
        return clonedSlide;
    }

    public Vector2 getSlide(Vector2 out) {
        out.set(slide);
        return out;
    }

    /**
     * Writes the position relative to the game view panel's top-left corner into out and returns
     * it. The panel rect is kept in screen fractions, so it is scaled by the screen size first.
     */
    public Vector2 getGameViewPosition(Vector2 out) {
        float left = 0;
        float top = 0;
        StaticCalls calls = GameView.staticCalls;
        if (calls != null) {
            PercentageRect rect = calls.getRect();
            if (rect != null) {
                left = rect.getX() * Screen.getWidth();
                top = rect.getY() * Screen.getHeight();
            }
        }
        out.set(position.x - left, position.y - top);
        return out;
    }

    public Vector2 getGameViewPosition() {
        return getGameViewPosition(new Vector2());
    }

    /**
     * Created once and cached, so every call returns the same wrapper.
     */
    public JAVARuntime.Touch toJAVARuntime() {
        if (run == null) {
            run = new JAVARuntime.Touch(this);
        }
        return run;
    }

    @Override
    public String toString() {
        return "Touch " + id + " " + position.toString(2) + (down ? " down" : "") + (pressed ? " pressed" : "") + (up ? " up" : "") + (slided ? " slided" : "");
    }
}
