package com.valrerix.enginestable.Activities.Editor.Utils.InPanelButton;

/**
 * Callback fired when a toggle's active state changes, with the new state.
 */
public interface IPToggleListener {
    void onChange(boolean active);
}
