/*
 * Callback that lets an option's holder redraw its icon after it changes.
 */
package com.valrerix.enginestable.Activities.Editor.Interface.Panel.Options;

public interface ChangeIconListener {

    void refreshIcon();

}
