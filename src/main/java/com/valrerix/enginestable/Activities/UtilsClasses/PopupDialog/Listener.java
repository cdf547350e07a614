/*
 * Callback for a dialog's confirm and cancel outcomes.
 */
package com.valrerix.enginestable.Activities.UtilsClasses.PopupDialog;

public interface Listener {
    public abstract void onOk();
    public abstract void onCancel();
}
