/*
 * Callback with one method, Save, which takes no arguments and returns nothing.
 */
package com.valrerix.enginestable.Core.Components.Settings.Server.UserSystem;

public interface UserControllerParentListener {
    void Save();
}
