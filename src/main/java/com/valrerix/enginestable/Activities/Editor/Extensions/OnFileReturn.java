/*
 * Receives the raw activity-result arguments for a file pick, including non-OK results.
 */
package com.valrerix.enginestable.Activities.Editor.Extensions;

import android.app.Activity;
import android.content.Intent;

public interface OnFileReturn {
    public void onSuccess(int requestCode, int resultCode, Intent data, Activity activity);
}
