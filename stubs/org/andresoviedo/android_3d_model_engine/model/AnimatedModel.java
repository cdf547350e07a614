/*
 * Stand-in for the android-3D-model-engine library (org.andresoviedo.android_3d_model_engine), which
 * no registry serves. NOT the real library: a small replacement written for this project from its
 * caller (ModelImporter/DAE/DAE), with only the members the project uses. A loaded object whose mesh is skinned to a skeleton, with the file's animation (or none).
 */
package org.andresoviedo.android_3d_model_engine.model;

import org.andresoviedo.android_3d_model_engine.animation.Animation;
import org.andresoviedo.android_3d_model_engine.services.collada.entities.MeshData;

public class AnimatedModel extends Object3DData {
    private final Animation animation;

    public AnimatedModel(String name, MeshData meshData, Animation animation) {
        super(name, meshData);
        this.animation = animation;
    }

    public Animation getAnimation() {
        return animation;
    }
}
