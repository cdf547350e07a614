package com.valrerix.enginestable.Core.Components.ProjectController.Extends.Deletion;

/**
 * Deletion results: onFileDeleted for every file or folder removed, then onSucess or onError.
 */
public interface Listener {
    void onSucess();

    void onError();

    void onFileDeleted();
}
