/*
 * Declares how a gesture handler turns a touch into a world-space position, passing an out vector
 * the implementer can fill and return.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.ThermalFlowEditor.Inputs;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Input.VOS.Touch;

public interface Callbacks {
    Vector2 getTouchWorldPos(Touch touch, Vector2 out);
}
