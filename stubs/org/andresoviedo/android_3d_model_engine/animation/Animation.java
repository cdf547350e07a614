/*
 * Stand-in for the android-3D-model-engine library (org.andresoviedo.android_3d_model_engine), which
 * no registry serves. NOT the real library: a small replacement written for this project from its
 * caller (ModelImporter/DAE/DAE), with only the members the project uses. A skeletal animation: its key frames in time order.
 */
package org.andresoviedo.android_3d_model_engine.animation;

public class Animation {
    private final KeyFrame[] keyFrames;

    public Animation(KeyFrame[] keyFrames) {
        this.keyFrames = keyFrames;
    }

    public KeyFrame[] getKeyFrames() {
        return keyFrames;
    }
}
