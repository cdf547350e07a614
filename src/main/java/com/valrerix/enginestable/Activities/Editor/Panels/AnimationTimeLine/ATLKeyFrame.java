/*
 * Bundles a keyframe, the animation it goes with and an integer frame time into one mutable
 * holder.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.AnimationTimeLine;

import com.valrerix.enginestable.Engines.Engine.Animation.Animation;
import com.valrerix.enginestable.Engines.Engine.Animation.Keyframe;

public class ATLKeyFrame {
    public int frameTime;
    public Keyframe keyframe;
    public Animation animation;

    /**
     * Stores each argument as given, with no checks, so null or negative values are kept
     * unchanged.
     */
    public ATLKeyFrame(int frameTime, Keyframe keyframe, Animation animation) {
        this.frameTime = frameTime;
        this.keyframe = keyframe;
        this.animation = animation;
    }
}
