/*
 * Commands for entering and leaving each world-view editing mode (terrain, HPOP, skeleton, UI,
 * animation), plus centering the view and selecting a GameObject. The skeleton and UI pairs pass
 * the same GameObject on entry and exit.
 */
package com.valrerix.enginestable.Core.Components.EventListeners;

import android.content.Context;

import com.valrerix.enginestable.Engines.Engine.Animation.Animation;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.AnimationPlayer.AnimationPlayer;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;

public interface Core2controller {

    void center();
    void centerOnUI(GameObject orientation);
    void enterTerrainEditor();
    void leaveTerrainEditor();
    void enterHPOPEditor();
    void leaveHPOPEditor();
    void enterSkeletonEditor(GameObject sceneINFO);
    void leaveSkeletonEditor(GameObject sceneINFO);
    void enterUIEditor(GameObject orientation);
    void leaveUIEditor(GameObject orientation);
    void enterAnimationEditor(GameObject armSkeleton, Animation animation, AnimationPlayer player);
    /**
     * Unlike enterAnimationEditor, this also needs a Context.
     */
    void leaveAnimationEditor(GameObject armSkeleton, Animation object, AnimationPlayer animationPlayer, Context c);
    void selectGameObject(GameObject go);
}
