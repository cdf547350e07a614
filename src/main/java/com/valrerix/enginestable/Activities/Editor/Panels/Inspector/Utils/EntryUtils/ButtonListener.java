/*
 * Single no-argument callback that runs when a click happens.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.EntryUtils;

public interface ButtonListener {
    void onClick();
}
