/*
 * Stand-in for the android-3D-model-engine library (org.andresoviedo.android_3d_model_engine), which
 * no registry serves. NOT the real library: a small replacement written for this project from its
 * caller (ModelImporter/DAE/DAE), with only the members the project uses. The transform of one joint in one key frame: a 4x4 matrix in column-major order (OpenGL's).
 */
package org.andresoviedo.android_3d_model_engine.animation;

public class JointTransform {
    private final float[] matrix;

    public JointTransform(float[] matrix) {
        this.matrix = matrix;
    }

    public float[] getMatrix() {
        return matrix;
    }
}
