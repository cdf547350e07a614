/*
 * Stand-in for the android-3D-model-engine library (org.andresoviedo.android_3d_model_engine), which
 * no registry serves. NOT the real library: a small replacement written for this project from its
 * caller (ModelImporter/DAE/DAE), with only the members the project uses. One loaded object: its name and its mesh.
 */
package org.andresoviedo.android_3d_model_engine.model;

import org.andresoviedo.android_3d_model_engine.services.collada.entities.MeshData;

public class Object3DData {
    private final String name;
    private final MeshData meshData;

    public Object3DData(String name, MeshData meshData) {
        this.name = name;
        this.meshData = meshData;
    }

    public String getName() {
        return name;
    }

    public MeshData getMeshData() {
        return meshData;
    }
}
