/*
 * Enter and leave pairs for the terrain, HPOP, UI and animation editors, plus opening a script by
 * path, opening or closing the inspector by flag, detaching a module and saving the project. The
 * animation pair takes no AnimationPlayer.
 */
package com.valrerix.enginestable.Core.Components.EventListeners;

import com.valrerix.enginestable.Engines.Engine.Animation.Animation;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;

//Interface utilizada para obter acesso ao editor por meio de elementos da engine

public interface Core2editor {
    void enterTerrainEditor();
    void leaveTerrainEditor();
    void enterHPOPEditor();
    void leaveHPOPEditor();
    void enterUIEditor(GameObject orientation);
    void leaveUIEditor(GameObject orientation);
    void enterAnimationEditor(GameObject skeleton2Animate , Animation animation);
    void leaveAnimationEditor(GameObject skeleton2Animate, Animation animation);
    void openScript(String path);

    void openCloseInspector(boolean open);
    void detachModule();

    void saveProject();
}
