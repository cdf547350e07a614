/*
 * Single-method callback reporting a selected frame as an integer position.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.AnimationTimeLine;

public interface Callbacks {
    void onSelectFrame(int position);
}
