/*
 * Creation gizmo for sentences; it adds no behavior of its own, shares the base view type and,
 * like the base, never counts as a Java line.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Gizmos;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Interfaces.NS2AdapterHolder;

public class SentenceCreationGizmo extends CreationGizmo implements NS2AdapterHolder {
    public SentenceCreationGizmo(int depth, NS2AdapterHolder parent) {
        super(depth, parent);
    }

    @Override
    public boolean countHasJavaLine() {
        return false;
    }
}
