/*
 * Receives per-frame movement offsets from the position axis handlers.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Modeller.Axis;

public interface PositionAxisListener {

    void onMove(float x, float y, float z);
}
