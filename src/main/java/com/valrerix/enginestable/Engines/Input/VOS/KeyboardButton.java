/*
 * Public state of one keyboard key: names, a case flag, pressed time, the down, pressed, long and
 * up flags and their Setted markers, all false at start. toJAVARuntime builds its wrapper once and
 * then returns the same object.
 */
package com.valrerix.enginestable.Engines.Input.VOS;

public class KeyboardButton {
    public String name;
    public String printableName;
    public boolean upperCase;
    public float pressedTime;

    public boolean down = false;
    public boolean pressed = false;
    public boolean longDown = false;
    public boolean longPressed = false;
    public boolean up = false;

    public boolean downSetted = false;
    public boolean upSetted = false;
    public boolean longSetted = false;

    JAVARuntime.KeyboardButton run;

    public JAVARuntime.KeyboardButton toJAVARuntime(){
        if(run == null) {
            run = new JAVARuntime.KeyboardButton(this);
        }
        return run;
    }
}
