/*
 * Long-click handler that receives the pressed view and a Context.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks;

import android.content.Context;
import android.view.View;

public interface LongClickListener {
    void onLongClick(View v, Context context);
}
