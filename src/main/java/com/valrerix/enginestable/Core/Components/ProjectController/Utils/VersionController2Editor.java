package com.valrerix.enginestable.Core.Components.ProjectController.Utils;

/**
 * Told by VersionController.load when the project was saved by a newer app version than this one,
 * so the editor must not open it.
 */
public interface VersionController2Editor {
    void exitZeroEditor();
}
