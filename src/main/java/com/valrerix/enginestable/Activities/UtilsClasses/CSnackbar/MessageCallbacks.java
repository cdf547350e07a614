/*
 * Per-message hook polled after each display; returning true shows the message again.
 */
package com.valrerix.enginestable.Activities.UtilsClasses.CSnackbar;

import android.content.Context;

public interface MessageCallbacks{
    public boolean onUpdate(Context context, SnackMessage message);
}
