package com.valrerix.enginestable.Engines.Input.VOS;

/**
 * The states of one game pad button, as JAVARuntime.GamePadButton reads and writes them.
 */
public class GamePadButton {
    public boolean down = false;
    public boolean pressed = false;
    public boolean longDown = false;
    public boolean longPressed = false;
}
