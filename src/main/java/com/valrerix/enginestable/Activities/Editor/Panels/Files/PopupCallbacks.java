/*
 * Outcome callback: onError for failure, onSucess for success.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Files;

public interface PopupCallbacks {

    void onError();

    void onSucess();

}
