/*
 * Callback each snackbar bar registers with SnackCore to hear of queue changes.
 */
package com.valrerix.enginestable.Activities.UtilsClasses.CSnackbar;

public interface Listeners {
    public void show();
    public void notifySnack();
}
