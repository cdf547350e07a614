/*
 * Called when a grouped toggle becomes selected, with its element index.
 */
package com.valrerix.enginestable.Activities.Editor.InterfaceComponents;

import android.content.Context;

public interface TBToggleGroupListener {

    void onToggleChange(TBToggle tbToggle, int index, Context context);

}
