/*
 * Stand-in for the android-3D-model-engine library (org.andresoviedo.android_3d_model_engine), which
 * no registry serves. NOT the real library: a small replacement written for this project from its
 * caller (ModelImporter/DAE/DAE), with only the members the project uses. Told how a model load goes.
 */
package org.andresoviedo.android_3d_model_engine.services;

import org.andresoviedo.android_3d_model_engine.model.Object3DData;

public interface LoadListener {
    void onStart();

    void onProgress(String progress);

    void onLoad(Object3DData data);

    void onLoadComplete();

    void onLoadError(Exception ex);
}
