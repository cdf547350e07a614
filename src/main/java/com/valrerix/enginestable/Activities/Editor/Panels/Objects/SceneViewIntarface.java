/*
 * Operations a scene view exposes: binding and refreshing a World; adding, removing, refreshing,
 * selecting and focusing single objects; and reporting the selection list.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Objects;

import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.World.World;

import java.util.List;

public interface SceneViewIntarface {
    void setScene(World world);

    void refresh(World world);

    void addObj(GameObject gameObject);

    /**
     * The second object is the one passed in as the parent for the inserted object.
     */
    void addObj(GameObject insertObject, GameObject usingParentObject);

    void removeObj(GameObject gameObject);

    void refreshObject(GameObject gameObject);

    void selectObject(GameObject gameObject);

    void focusObject(GameObject gameObject);

    void notifyChanged(List<GameObject> selectedList);
}
