/*
 * Callback pair for a text input: committed text and long presses.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Holders;

import android.view.View;

public interface InputInterface {
    void onChanged(String value);

    boolean onLongClick(View v);
}
