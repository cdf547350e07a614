/*
 * Declares a single no-argument refresh callback with no return value.
 */
package com.valrerix.enginestable.Engines.Engine.Settings;

public interface SettingsInflationListener {
    void refresh();
}
