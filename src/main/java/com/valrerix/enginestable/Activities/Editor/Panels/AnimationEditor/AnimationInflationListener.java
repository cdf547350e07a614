/*
 * Lets animation property entries ask their panel to rebuild.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.AnimationEditor;

public interface AnimationInflationListener {
    void reload();
}
