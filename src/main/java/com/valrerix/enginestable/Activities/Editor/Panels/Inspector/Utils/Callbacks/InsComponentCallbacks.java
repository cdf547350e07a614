/*
 * Long-click handler that receives a view, a Context and an index, and returns a boolean result to
 * its caller.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks;

import android.content.Context;
import android.view.View;

public interface InsComponentCallbacks {
    boolean longClicked(View component, Context context, int index);
}
