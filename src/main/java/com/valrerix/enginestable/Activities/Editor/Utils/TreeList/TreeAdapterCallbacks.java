/*
 * Receives toggle, tap and long-press events from TreeAdapter rows. A long press also passes the
 * pressed view.
 */
package com.valrerix.enginestable.Activities.Editor.Utils.TreeList;

import android.view.View;

@SuppressWarnings("all")
public interface TreeAdapterCallbacks {

    void openCloseElement(TreeElement element);

    void onClick(TreeElement element);

    void onLongClick(TreeElement element, View view);

}
