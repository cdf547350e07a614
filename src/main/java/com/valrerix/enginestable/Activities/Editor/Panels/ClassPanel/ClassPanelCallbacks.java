/*
 * Receives change and detach notifications from a ClassPanel.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.ClassPanel;

public interface ClassPanelCallbacks {
    void onValueChange(ClassPanel classPanel);

    void onDetach(ClassPanel classPanel);
}
