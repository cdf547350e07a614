/*
 * Callbacks the static Inspector broadcasts invoke on every registered panel: the select methods,
 * openGameSettings and unselect pick what it shows, and the rest redraw it; in Inspector a
 * negative id rebuilds the whole selection.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Inspector;

import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Utils.ProjectFile.PFile;

public interface InspectorListener {

    void select(GameObject gameObject);

    void select(PFile pFile);

    void select(Material material);

    void openGameSettings();

    void unselect();

    void refresh(int id);

    void reload(int id);

    void reload(Component component);

    void refreshAll();

    void reloadAll();
}
