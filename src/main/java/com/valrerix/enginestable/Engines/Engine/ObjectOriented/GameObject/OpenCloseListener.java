/*
 * Callback given the new value each time InspectorEditor.setOpen runs with a listener attached.
 */
package com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject;

public interface OpenCloseListener {
    public void onChange(boolean b);
}
