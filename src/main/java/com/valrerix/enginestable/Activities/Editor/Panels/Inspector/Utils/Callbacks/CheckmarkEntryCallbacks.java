/*
 * Reports a checked-state change with an int index and a Context.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks;

import android.content.Context;

public interface CheckmarkEntryCallbacks {
    void onCheckedChange(boolean isChecked,int index,Context context);
}
