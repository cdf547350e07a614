/*
 * Receives the file chosen through FileSelector as a project-relative PFile, or null when nothing
 * was chosen.
 */
package com.valrerix.enginestable.Utils.FileSelectorUtil;

import com.valrerix.enginestable.Utils.ProjectFile.PFile;

public interface SelectorInterface {
    public void select(PFile out);
}
