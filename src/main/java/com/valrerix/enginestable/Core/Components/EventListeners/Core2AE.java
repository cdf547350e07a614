/*
 * Callbacks that pass an animation session, made of the GameObject to animate, its Animation and
 * its AnimationPlayer, to an implementer when the session is entered, left or switched.
 */
package com.valrerix.enginestable.Core.Components.EventListeners;

import com.valrerix.enginestable.Engines.Engine.Animation.Animation;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.AnimationPlayer.AnimationPlayer;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;

public interface Core2AE {
    void enterAnimationEditor(GameObject skeleton2Animate, Animation animation, AnimationPlayer player);
    void leaveAnimationEditor(GameObject skeleton2Animate, Animation animation, AnimationPlayer player);
    void changeAnimation(GameObject skeleton2Animate, Animation animation, AnimationPlayer player);
    /**
     * Takes no arguments, so the implementer works from state it already holds.
     */
    void refresh();
}
