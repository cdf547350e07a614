/*
 * Stand-in for the android-3D-model-engine library (org.andresoviedo.android_3d_model_engine), which
 * no registry serves. NOT the real library: a small replacement written for this project from its
 * caller (ModelImporter/DAE/DAE), with only the members the project uses. A skeleton: its root joint and how many joints it has.
 */
package org.andresoviedo.android_3d_model_engine.services.collada.entities;

public class SkeletonData {
    private final JointData headJoint;

    public SkeletonData(JointData headJoint) {
        this.headJoint = headJoint;
    }

    public JointData getHeadJoint() {
        return headJoint;
    }
}
