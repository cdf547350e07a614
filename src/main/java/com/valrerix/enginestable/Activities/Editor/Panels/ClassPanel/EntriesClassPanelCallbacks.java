/*
 * Receives change and detach notifications from an EntriesClassPanel.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.ClassPanel;

public interface EntriesClassPanelCallbacks {
    void onValueChange(EntriesClassPanel classPanel);

    void onDetach(EntriesClassPanel classPanel);
}
