/*
 * Single-method callback that hands a View to the implementer through set.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks;

import android.view.View;

public interface ButtonViewCallBack {
    void set(View view);
}
