/*
 * Lets a toggle read its current state and report user changes.
 */
package com.valrerix.enginestable.Activities.Editor.Utils.TreeList.Extras;

public interface ToggleListener {

    boolean isChecked();

    void onChange(boolean newState);

}
