/*
 * Returns a drawable resource id, and TextDouble treats 0 or -1 as meaning the default.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks;

public interface RefreshBackgroundListener {
    int refreshBackground();
}
