/*
 * Base type for an object being edited in the modeller. Its getters return null and its setters do
 * nothing until a subclass overrides them. Equality is by reference identity of the object
 * returned by getCompareObject.
 */
package com.valrerix.enginestable.Activities.Editor.Utils.ModellerAndUVMapping.ObjectsSelection;

import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;

@SuppressWarnings("all")
public class SelectedObject {

    public Vertex getVertex() {
        return null;
    }

    public Material getMaterial() {
        return null;
    }

    public GameObject getGameObject() {
        return null;
    }

    /**
     * Throws unless overridden, so any subclass passed to compare or compareDirect has to supply
     * it.
     */
    public Object getCompareObject() {
        throw new IllegalArgumentException("Override getCompareObject() is required");
    }

    /**
     * Uses ==, so two wrappers match only when they return the very same object. A null argument
     * gives false.
     */
    public boolean compare(SelectedObject selectedObject) {
        if (selectedObject == null) return false;

        return getCompareObject() == selectedObject.getCompareObject();
    }

    public boolean compareDirect(Object compare) {
        if (compare == null) {
            return false;
        }

        return getCompareObject() == compare;
    }

    public String getExampleExportPath() {
        return null;
    }

    public String getAttachedFile() {
        return null;
    }

    public void setAttachedFile(String path) {
    }

    public void setVertex(Vertex vertex) {
    }

}
