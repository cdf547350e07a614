/*
 * Interface of two no-argument callbacks, onDetach and onAxisChange, for implementers to supply.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Axis.CustomAxis;

public interface AxisTopBarListener {
    public void onDetach();
    public void onAxisChange();
}
