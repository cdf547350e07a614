/*
 * Callback receiving the clicked Android menu item and its title text.
 */
package com.valrerix.enginestable.Utils.PopupMenu;

public interface Listener {
    void onItemSelected(android.view.MenuItem item, String name);
}
