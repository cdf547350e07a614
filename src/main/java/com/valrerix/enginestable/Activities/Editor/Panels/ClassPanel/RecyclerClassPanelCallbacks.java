/*
 * Receives change and detach notifications from a RecyclerClassPanel.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.ClassPanel;

public interface RecyclerClassPanelCallbacks {
    void onValueChange(RecyclerClassPanel classPanel);

    void onDetach(RecyclerClassPanel classPanel);
}
