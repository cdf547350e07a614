package com.valrerix.enginestable.Activities.Editor;

import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Axis.CustomAxis.CustomAxis;

/**
 * Editor-wide gizmo state shared by every 3D viewer: which axis gizmo is active (none, position,
 * rotation, scale or a custom brush). Setting a custom axis switches
 * the mode to Custom; clearing it goes back to the mode that was active before.
 */
public class Editor3DGlobalConfigs {

    public enum AxisType {
        Disable, Position, Rotation, Scale, Custom
    }

    private static final Object lock = new Object();
    private static AxisType axis = AxisType.Position;
    private static AxisType axisBeforeCustom = AxisType.Position;
    private static CustomAxis customAxis;

    public static AxisType getAxis() {
        synchronized (lock) {
            return axis;
        }
    }

    /**
     * onlyIfChanged skips the call when the mode is already the one asked for (callers that set
     * the mode on every frame pass true). closeCustomAxis closes an active custom axis (its
     * listener is told) when another mode is chosen.
     */
    public static void setAxis(AxisType type, boolean onlyIfChanged, boolean closeCustomAxis) {
        CustomAxis closed = null;
        synchronized (lock) {
            if (onlyIfChanged && axis == type) return;
            if (type == AxisType.Custom && customAxis == null) return;
            if (type != AxisType.Custom) {
                axisBeforeCustom = type;
                if (closeCustomAxis && customAxis != null) {
                    closed = customAxis;
                    customAxis = null;
                }
            }
            axis = type;
        }
        if (closed != null) {
            closed.onDetach();
            if (closed.axisTopBarListener != null) closed.axisTopBarListener.onAxisChange();
        }
    }

    public static CustomAxis getCustomAxis() {
        synchronized (lock) {
            return customAxis;
        }
    }

    /**
     * A non-null axis becomes the active one (mode Custom); the axis it replaces is detached and
     * told. Null clears it and restores the previous mode.
     */
    public static void setCustomAxis(CustomAxis custom) {
        CustomAxis old;
        synchronized (lock) {
            old = customAxis;
            if (old == custom) return;
            customAxis = custom;
            if (custom != null) {
                if (axis != AxisType.Custom) axisBeforeCustom = axis;
                axis = AxisType.Custom;
            } else if (axis == AxisType.Custom) {
                axis = axisBeforeCustom;
            }
        }
        if (old != null) {
            old.onDetach();
            if (old.axisTopBarListener != null) old.axisTopBarListener.onAxisChange();
        }
        if (custom != null && custom.axisTopBarListener != null) {
            custom.axisTopBarListener.onAxisChange();
        }
    }
}
