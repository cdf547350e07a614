/*
 * Two callbacks, for success and for error, each given an Activity.
 */
package com.valrerix.enginestable.Core.Components.EventListeners;

import android.app.Activity;

public interface SaveListener {
    void onSuccess(Activity activity);
    void onError(Activity activity);
}
