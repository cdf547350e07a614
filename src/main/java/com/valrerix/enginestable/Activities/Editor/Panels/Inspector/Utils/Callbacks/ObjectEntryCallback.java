/*
 * Callback for a GameObject value: get and set it, plus allowSelect, getExtraTittle and getParent
 * queries for the caller.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks;

import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;

public interface ObjectEntryCallback {

    boolean allowSelect();

    String getExtraTittle();

    GameObject getParent();

    GameObject get();
    void set(GameObject value);
}
