/*
 * Callback that receives a single view for its caller to reorder.
 */
package com.valrerix.enginestable.Activities.Editor.Interface.Areas;

import android.view.View;

public interface ReOrderListener {
    void reOrder(View view);
}
