/*
 * Stand-in for the android-3D-model-engine library (org.andresoviedo.android_3d_model_engine), which
 * no registry serves. NOT the real library: a small replacement written for this project from its
 * caller (ModelImporter/DAE/DAE), with only the members the project uses. One group of triangles of a mesh (one primitive of the file): three vertex indices each.
 */
package org.andresoviedo.android_3d_model_engine.model;

import java.util.List;

public class Element {
    private final List<Integer> indices;

    public Element(List<Integer> indices) {
        this.indices = indices;
    }

    public List<Integer> getIndices() {
        return indices;
    }
}
