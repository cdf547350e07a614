/*
 * Callback given the view that was tapped on a creation gizmo.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Gizmos;

import android.view.View;

public interface GizmoClickListener {
    void onClick(View view);
}
