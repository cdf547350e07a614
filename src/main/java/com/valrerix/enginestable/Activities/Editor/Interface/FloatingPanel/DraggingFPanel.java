/*
 * Holds an integer touch position and a float panel position as public mutable fields.
 */
package com.valrerix.enginestable.Activities.Editor.Interface.FloatingPanel;

public class DraggingFPanel {
    public int itouchPosX;
    public int itouchPosY;
    public float ipanelPosX;
    public float ipanelPosY;
}
