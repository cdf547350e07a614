/*
 * Callback receiving the chosen popup MenuItem together with a string id.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.PopupMenu;

import com.valrerix.enginestable.Utils.PopupMenu.MenuItem;

public interface Listener {
    void onItemSelected(MenuItem item, String id);
}
