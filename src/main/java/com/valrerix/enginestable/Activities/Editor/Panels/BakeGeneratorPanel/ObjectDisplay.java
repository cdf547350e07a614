package com.valrerix.enginestable.Activities.Editor.Panels.BakeGeneratorPanel;

import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One world object in the bake panel's tree, with whether it is chosen for baking and the displays
 * of its children.
 */
public class ObjectDisplay {
    public final GameObject gameObject;
    public boolean selected;
    public final List<ObjectDisplay> children = new ArrayList<>();

    public ObjectDisplay(GameObject gameObject) {
        this.gameObject = gameObject;
        List<GameObject> objects = gameObject.getChildren();
        for (int i = 0; i < objects.size(); i++) {
            GameObject child = objects.get(i);
            if (child != null) children.add(new ObjectDisplay(child));
        }
    }

    /**
     * Adds this display and all displays under it that are selected.
     */
    public void collectSelected(List<ObjectDisplay> out) {
        if (selected) out.add(this);
        for (int i = 0; i < children.size(); i++) {
            children.get(i).collectSelected(out);
        }
    }
}
