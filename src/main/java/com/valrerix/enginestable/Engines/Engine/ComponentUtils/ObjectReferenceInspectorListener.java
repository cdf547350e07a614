/*
 * Declares a boolean filter that takes a GameObject, plus two callbacks with no arguments:
 * onObjectChanged and refresh.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentUtils;

import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;

public interface ObjectReferenceInspectorListener {
    boolean filterObject(GameObject go);
    void onObjectChanged();
    void refresh();
}
