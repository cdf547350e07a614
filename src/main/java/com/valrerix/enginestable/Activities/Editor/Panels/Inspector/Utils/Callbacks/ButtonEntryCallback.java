/*
 * Callback that reports a click on a view together with an int index.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks;

import android.view.View;

public interface ButtonEntryCallback {
    void onClicked(View view, int index);
}
