/*
 * Receives a tap on a content element, or a long press together with the view that was pressed.
 */
package com.valrerix.enginestable.Utils.FileExplorer.Adapters;

import android.view.View;

import com.valrerix.enginestable.Utils.FileExplorer.Data.EElement;

public interface ViewContentAdapterCallbacks {
    void onClick(EElement element);
    void onLongClick(EElement element, View v);
}
