/*
 * Callback pair for a toggle input: new checked state and long presses.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Holders;

import android.view.View;

public interface BooleanInputInterface {
    void onChanged(boolean isChecked);

    boolean onLongClick(View v);
}
