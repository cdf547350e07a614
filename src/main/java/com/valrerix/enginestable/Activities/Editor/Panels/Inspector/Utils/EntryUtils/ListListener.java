/*
 * Supplies a list's item count and builds an entry for each index, and is told when items are
 * added, deleted or need a refresh.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.EntryUtils;

import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;

public interface ListListener{
    int itemCount();
    InsEntry inflateIndex(int index);
    void notifyItemAdded();
    void notifyItemDeleted(int index);
    void refresh();
}
