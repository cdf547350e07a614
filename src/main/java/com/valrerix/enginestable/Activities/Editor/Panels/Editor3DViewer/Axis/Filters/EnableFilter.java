package com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Axis.Filters;

import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Panel3DView;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;

/**
 * Decides each frame whether an editor gizmo (axis handle, picker) is active in a viewer.
 */
public abstract class EnableFilter {
    public abstract boolean enable(GameObject gameObject, Panel3DView panel3DView);
}
