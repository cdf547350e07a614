/*
 * Reports a removal, passing an Object and its int index.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks;

public interface InsEntryListCallback {
    void onRemove(Object getObject,int index);
}
