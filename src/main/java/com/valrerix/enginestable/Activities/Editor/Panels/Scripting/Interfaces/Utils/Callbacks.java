/*
 * Declares three parameterless notifications: success, error and save error.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils;

public interface Callbacks {
    void onSucess();
    void onError();
    void saveError();
}
