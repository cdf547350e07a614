/*
 * Decides whether mouse picking is enabled for an object in a 3D view. Only Editor3DPanel views
 * qualify, and for those the answer comes from the panel's currently selected view mode.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Axis.MousePicker;

import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Axis.Filters.EnableFilter;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Editor3DPanel;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Panel3DView;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;

public class MousePickerEnableFilter extends EnableFilter {
    @Override
    public boolean enable(GameObject object, Panel3DView view) {
        if (view instanceof Editor3DPanel) {
            Editor3DPanel e = (Editor3DPanel) view;
            return e.getSelectedViewMode().enableMousePicker();
        }
        // Any other view type gets false, and so does a null view, because instanceof is false for
        // null.
        return false;
    }
}
