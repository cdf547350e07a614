/*
 * Reports the currently selected index and receives a newly chosen one.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.EntryUtils;

public interface BrushListener {
    int getSelected();

    void onSelected(int index);
}
