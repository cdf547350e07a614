/*
 * Callback for IPButton clicks, given the context and icon view.
 */
package com.valrerix.enginestable.Activities.Editor.Utils.InPanelButton;

import android.content.Context;
import android.view.View;

public interface IPButtonListener {
    void onClick(Context context, View v);
}
