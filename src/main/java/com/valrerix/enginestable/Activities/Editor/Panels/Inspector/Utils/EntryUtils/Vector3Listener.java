/*
 * Receives a vector's x, y and z components as separate float updates.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.EntryUtils;

public interface Vector3Listener {
    void setX(float value);
    void setY(float value);
    void setZ(float value);
}
