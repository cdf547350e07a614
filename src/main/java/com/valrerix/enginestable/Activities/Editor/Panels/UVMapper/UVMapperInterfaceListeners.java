/*
 * Callbacks fired by the UV mapper toolbar's unselect and apply buttons.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.UVMapper;

public interface UVMapperInterfaceListeners {
    void unselect();
    void save();
}
