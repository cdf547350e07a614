/*
 * Contract for file actions a panel implements: open, open/close, select, destroy by level,
 * refresh.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Files;

import com.valrerix.enginestable.Utils.ProjectFile.PFile;

public interface Callbacks {
    boolean openFile(PFile f);
    void openClose(PFile f);
    void select(PFile f);
    void destroy(int level);
    void refresh();
}
