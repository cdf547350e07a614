/*
 * Holds the editor screen's width and height in pixels, which PanelsController sets.
 */
package com.valrerix.enginestable.Activities.Editor.Interface;

public class Editor3DScreen {
    public int width, height;
}
