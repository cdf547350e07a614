/*
 * Callbacks for changes to the object list: adding, removing or refreshing one object, swapping an
 * object between two others, or reloading everything.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Objects;

import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;

public interface ObjectsListener {
    void addObject(GameObject gameObject);

    void removeObject(GameObject gameObject);

    void refreshObject(GameObject gameObject);

    void reloadAll();

    void swapObject(GameObject component, GameObject from, GameObject to);
}
