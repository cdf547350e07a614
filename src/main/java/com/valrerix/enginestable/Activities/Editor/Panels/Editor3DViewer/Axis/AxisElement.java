/*
 * Empty interface that declares no methods or constants.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Axis;

public interface AxisElement {
}
