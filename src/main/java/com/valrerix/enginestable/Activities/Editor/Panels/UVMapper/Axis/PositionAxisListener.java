/*
 * Callback that receives per-frame position deltas along x, y and z.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.UVMapper.Axis;

public interface PositionAxisListener {
    void onMove(float x, float y, float z);
}
