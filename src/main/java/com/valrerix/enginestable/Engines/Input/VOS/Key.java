package com.valrerix.enginestable.Engines.Input.VOS;

import com.valrerix.enginestable.Engines.Native.OHString.OHString;

/**
 * A named virtual key. Input.registerKey hands out one Key per name; on-screen key listeners and
 * hardware key events write its states, scripts and components read them.
 */
public class Key {
    public OHString name;
    private boolean pressed = false;
    private boolean down = false;
    private boolean up = false;

    public Key(OHString name) {
        this.name = name;
    }

    public Key(String name) {
        this.name = new OHString(name);
    }

    /**
     * Null or empty input returns false; the name is matched ignoring case.
     */
    public boolean compareName(OHString oh) {
        if (oh == null || oh.isEmpty())
            return false;
        return name.equalsIgnoreCase(oh);
    }

    public boolean compareName(String oh) {
        if (oh == null || oh.isEmpty())
            return false;
        return name.equalsIgnoreCase(oh);
    }

    public boolean isPressed() {
        return pressed;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    public boolean isUp() {
        return up;
    }

    public void setUp(boolean up) {
        this.up = up;
    }

    @Override
    public String toString() {
        return name + (down ? " down" : "") + (pressed ? " pressed" : "") + (up ? " up" : "");
    }
}
