/*
 * Declares a single no-argument, no-result callback for implementers to supply.
 */
package com.valrerix.enginestable.Core.Listeners;

public interface SaveProject {
    void saveProject();
}
