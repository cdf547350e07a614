/*
 * Callbacks PopupD calls: onCreate with the shown content view, onDismiss when the popup closes.
 */
package com.valrerix.enginestable.Activities.Utils.AdvPopupDialog;

import android.app.Activity;
import android.view.View;

public interface PopupListener {
    void onCreate(View popContentView, Activity activity);
    void onDismiss(Activity activity);
}
