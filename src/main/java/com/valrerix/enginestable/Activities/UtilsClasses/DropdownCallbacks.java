/*
 * Receives the index and title of the item picked in showDropdown's popup menu.
 */
package com.valrerix.enginestable.Activities.UtilsClasses;

public interface DropdownCallbacks {
    void onSelected(int selectedItenId, String selectedItenTittle);
}
