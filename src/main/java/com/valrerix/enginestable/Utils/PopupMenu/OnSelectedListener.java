/*
 * Callback with no arguments, run when its menu entry is clicked.
 */
package com.valrerix.enginestable.Utils.PopupMenu;

public interface OnSelectedListener {
    void onSelected();
}
