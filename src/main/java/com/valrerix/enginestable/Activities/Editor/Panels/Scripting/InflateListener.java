/*
 * Callback that receives the full action bar view once inflation finishes.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting;

import android.view.View;

public interface InflateListener {
    void onFinish(View fullActionBar);
}
