/*
 * Stand-in for the android-3D-model-engine library (org.andresoviedo.android_3d_model_engine), which
 * no registry serves. NOT the real library: a small replacement written for this project from its
 * caller (ModelImporter/DAE/DAE), with only the members the project uses. One joint of a skeleton: its index in the skin's joint list (-1 when the skin does not use it),
 * node id and name, its bind transform relative to its parent, the inverse of its bind transform
 * in model space (both column-major 4x4) and its child joints.
 */
package org.andresoviedo.android_3d_model_engine.services.collada.entities;

import java.util.ArrayList;
import java.util.List;

public class JointData {
    private final int index;
    private final String id;
    private final String name;
    public final float[] bindLocalTransform;
    private final float[] inverseBindTransform;
    public final List<JointData> children = new ArrayList<>();

    public JointData(int index, String id, String name, float[] bindLocalTransform, float[] inverseBindTransform) {
        this.index = index;
        this.id = id;
        this.name = name;
        this.bindLocalTransform = bindLocalTransform;
        this.inverseBindTransform = inverseBindTransform;
    }

    public int getIndex() {
        return index;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public float[] getInverseBindTransform() {
        return inverseBindTransform;
    }
}
