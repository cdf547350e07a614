/*
 * Called when a TBToggle's checked flag really changes, with the new value.
 */
package com.valrerix.enginestable.Activities.Editor.InterfaceComponents;

import android.content.Context;
import android.view.View;

public interface TBToggleListener {

    void onCheckedChange(boolean b, View view, Context context, TBToggle tbToggle);

}
