/*
 * Callbacks for an animation timeline: keyframe creation, with or without an int mode, move, scale
 * and rotate notices for a GameObject, loading an Animation, and exit.
 */
package com.valrerix.enginestable.Core.Components.EventListeners;

import com.valrerix.enginestable.Engines.Engine.Animation.Animation;
import com.valrerix.enginestable.Engines.Engine.Animation.Keyframe;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;

public interface Core2ATL {
    Keyframe createKeyFrame();
    Keyframe createKeyFrame(int mode);
    void onObjectScale(GameObject gameObject);
    void onObjectMove(GameObject gameObject);
    void onObjectRotate(GameObject gameObject);
    void loadAnimation(Animation animation);
    void exit();
}
