/*
 * No-argument notification that the entry widgets below implement to reload their shown value.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks;

public interface EngineToInspectorCallback {
    void onValueChange();
}
