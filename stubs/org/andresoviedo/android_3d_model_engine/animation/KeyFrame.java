/*
 * Stand-in for the android-3D-model-engine library (org.andresoviedo.android_3d_model_engine), which
 * no registry serves. NOT the real library: a small replacement written for this project from its
 * caller (ModelImporter/DAE/DAE), with only the members the project uses. One moment of an animation: its time in seconds and the pose, each animated joint's transform
 * by the joint's node id.
 */
package org.andresoviedo.android_3d_model_engine.animation;

import java.util.Map;

public class KeyFrame {
    public final float timeStamp;
    public final Map<String, JointTransform> pose;

    public KeyFrame(float timeStamp, Map<String, JointTransform> pose) {
        this.timeStamp = timeStamp;
        this.pose = pose;
    }
}
