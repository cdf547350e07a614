/*
 * Receives a new root folder list from which to rebuild the displayed tree.
 */
package com.valrerix.enginestable.AttachFragments.FolderSelector;

import com.valrerix.enginestable.Utils.ProjectFile.PFile;

import java.util.List;

public interface FragmentListener {
    void setFolders(List<PFile> files);
}
