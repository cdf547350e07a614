/*
 * Builds a popup menu item for a game object; getMenuItem returns null for every object.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Objects;

import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Utils.PopupMenu.MenuItem;

public class ObjectsPanelMenu {

    public MenuItem getMenuItem(GameObject object) {
        return null;
    }
}
