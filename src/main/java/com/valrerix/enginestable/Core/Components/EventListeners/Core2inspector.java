/*
 * Deprecated inspector callbacks for clearing the selection and for selecting a project file,
 * GameObject or Material, plus opening game settings. Every member is also deprecated.
 */
package com.valrerix.enginestable.Core.Components.EventListeners;

import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Utils.ProjectFile.PFile;

@Deprecated
public interface Core2inspector {
    @Deprecated
    void unselected();
    @Deprecated
    void select(PFile pfile);
    @Deprecated
    void selectGameObject(GameObject sceneINFO);
    @Deprecated
    void selectMaterial(Material sceneINFO);
    @Deprecated
    void openGameSettings();
}
