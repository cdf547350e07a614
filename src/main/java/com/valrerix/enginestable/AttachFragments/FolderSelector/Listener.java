/*
 * Receives the folder or project the user picked in the selector.
 */
package com.valrerix.enginestable.AttachFragments.FolderSelector;

import com.valrerix.enginestable.Utils.ProjectFile.PFile;

public interface Listener {
    void OnUserSelected(PFile file);
}
