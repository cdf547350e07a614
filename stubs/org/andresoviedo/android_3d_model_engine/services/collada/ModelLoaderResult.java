/*
 * Stand-in for the android-3D-model-engine library (org.andresoviedo.android_3d_model_engine), which
 * no registry serves. NOT the real library: a small replacement written for this project from its
 * caller (ModelImporter/DAE/DAE), with only the members the project uses. What ColladaLoader.load
 * gives back: the objects, the skeletons by mesh id, and (when the file has animations) a loader
 * that reads the file's animation on demand.
 */
package org.andresoviedo.android_3d_model_engine.services.collada;

import org.andresoviedo.android_3d_model_engine.animation.Animation;
import org.andresoviedo.android_3d_model_engine.model.Object3DData;
import org.andresoviedo.android_3d_model_engine.services.collada.entities.SkeletonData;
import org.w3c.dom.Document;

import java.util.List;
import java.util.Map;

public class ModelLoaderResult {
    public final List<Object3DData> object3DDataList;
    public final Map<String, SkeletonData> skeletons;
    public final AnimationLoader animationLoader;

    public ModelLoaderResult(List<Object3DData> object3DDataList, Map<String, SkeletonData> skeletons, AnimationLoader animationLoader) {
        this.object3DDataList = object3DDataList;
        this.skeletons = skeletons;
        this.animationLoader = animationLoader;
    }

    public static class AnimationLoader {
        private final Document document;

        AnimationLoader(Document document) {
            this.document = document;
        }

        public Animation load() {
            return ColladaLoader.readAnimation(document);
        }
    }
}
