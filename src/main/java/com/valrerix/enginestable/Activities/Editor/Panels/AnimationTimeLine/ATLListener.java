/*
 * Declares what a host must supply so timeline code can query the current object, animation,
 * player and keyframe, load an animation, react when an object is moved, rotated or scaled, create
 * keyframes and exit.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.AnimationTimeLine;

import com.valrerix.enginestable.Engines.Engine.Animation.Animation;
import com.valrerix.enginestable.Engines.Engine.Animation.Keyframe;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.AnimationPlayer.AnimationPlayer;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;

public interface ATLListener {

    GameObject getCurrentObject();

    void loadAnimation(Animation currentAnimation, AnimationPlayer currentPlayer, GameObject currentObject);

    void exit();

    Animation getCurrentAnimation();

    AnimationPlayer getCurrentPlayer();

    void onObjectMove(GameObject object);

    void onObjectRotate(GameObject object);

    void onObjectScale(GameObject object);

    Keyframe createKeyFrame();

    /**
     * Overload that receives an explicit time for the new keyframe.
     */
    Keyframe createKeyFrame(int forcedTime);

    Keyframe getCurrentKeyframe();
}
