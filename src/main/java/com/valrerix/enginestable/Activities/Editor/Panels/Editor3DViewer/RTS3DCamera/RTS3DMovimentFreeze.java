/*
 * Holds two public boolean flags, horizontal and vertical, false until set.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.RTS3DCamera;

public class RTS3DMovimentFreeze {
    public boolean horizontal;
    public boolean vertical;
}
