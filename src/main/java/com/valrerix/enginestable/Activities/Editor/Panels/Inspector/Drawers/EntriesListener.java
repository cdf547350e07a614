/*
 * Callback that receives the entry list when a component entry inside it asks for a refresh.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Drawers;

import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;

import java.util.List;

public interface EntriesListener {
    void onRefresh(List<InsEntry> entries);
}
