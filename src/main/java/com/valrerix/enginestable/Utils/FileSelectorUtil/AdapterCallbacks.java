/*
 * Interface through which the selector list reports the chosen file, or null when no file is
 * chosen.
 */
package com.valrerix.enginestable.Utils.FileSelectorUtil;

import com.valrerix.enginestable.Utils.ProjectFile.PFile;

public interface AdapterCallbacks {
    void select(PFile file);
}
