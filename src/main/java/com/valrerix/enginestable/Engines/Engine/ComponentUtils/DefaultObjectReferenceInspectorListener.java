/*
 * Implements the listener with fixed behaviour: filterObject returns true for every GameObject,
 * and onObjectChanged and refresh do nothing.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentUtils;

import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;

public class DefaultObjectReferenceInspectorListener implements ObjectReferenceInspectorListener {
    @Override
    public boolean filterObject(GameObject o) {
        return true;
    }

    @Override
    public void onObjectChanged() {

    }

    @Override
    public void refresh() {

    }
}
