package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.FrustumPlanes;

import android.opengl.Matrix;

/**
 * The six planes of a view frustum, taken from projection × view (column-major, as
 * android.opengl.Matrix builds them), and point, sphere and cube tests against them. Each plane is
 * stored normalized as a, b, c, d with the inside where a·x + b·y + c·z + d >= 0.
 */
public class FrustumVisibilityTester {

    private static final int RIGHT = 0, LEFT = 1, BOTTOM = 2, TOP = 3, FAR = 4, NEAR = 5;

    private final float[][] planes = new float[6][4];
    private final float[] clip = new float[16];

    public void calculateFrustum(float[] projectionMatrix, float[] viewMatrix) {
        Matrix.multiplyMM(clip, 0, projectionMatrix, 0, viewMatrix, 0);

        // Row i of the column-major matrix is clip[i], clip[4 + i], clip[8 + i], clip[12 + i].
        setPlane(RIGHT, clip[3] - clip[0], clip[7] - clip[4], clip[11] - clip[8], clip[15] - clip[12]);
        setPlane(LEFT, clip[3] + clip[0], clip[7] + clip[4], clip[11] + clip[8], clip[15] + clip[12]);
        setPlane(BOTTOM, clip[3] + clip[1], clip[7] + clip[5], clip[11] + clip[9], clip[15] + clip[13]);
        setPlane(TOP, clip[3] - clip[1], clip[7] - clip[5], clip[11] - clip[9], clip[15] - clip[13]);
        setPlane(FAR, clip[3] - clip[2], clip[7] - clip[6], clip[11] - clip[10], clip[15] - clip[14]);
        setPlane(NEAR, clip[3] + clip[2], clip[7] + clip[6], clip[11] + clip[10], clip[15] + clip[14]);
    }

    private void setPlane(int index, float a, float b, float c, float d) {
        float length = (float) Math.sqrt(a * a + b * b + c * c);
        if (length == 0) length = 1;
        float[] plane = planes[index];
        plane[0] = a / length;
        plane[1] = b / length;
        plane[2] = c / length;
        plane[3] = d / length;
    }

    private float distance(int index, float x, float y, float z) {
        float[] p = planes[index];
        return p[0] * x + p[1] * y + p[2] * z + p[3];
    }

    public boolean isPointInFrustum(float x, float y, float z) {
        for (int i = 0; i < 6; i++) {
            if (distance(i, x, y, z) < 0) return false;
        }
        return true;
    }

    /**
     * The sphere is visible while its centre is less than radius behind every plane.
     */
    public boolean isSphereInFrustum(float x, float y, float z, float radius) {
        for (int i = 0; i < 6; i++) {
            if (distance(i, x, y, z) < -radius) return false;
        }
        return true;
    }

    /**
     * size is the distance from the cube's centre to its faces; the cube is hidden only when all
     * eight corners lie behind one plane.
     */
    public boolean isCubeInFrustum(float x, float y, float z, float size) {
        float h = size;
        for (int i = 0; i < 6; i++) {
            if (distance(i, x - h, y - h, z - h) >= 0) continue;
            if (distance(i, x + h, y - h, z - h) >= 0) continue;
            if (distance(i, x - h, y + h, z - h) >= 0) continue;
            if (distance(i, x + h, y + h, z - h) >= 0) continue;
            if (distance(i, x - h, y - h, z + h) >= 0) continue;
            if (distance(i, x + h, y - h, z + h) >= 0) continue;
            if (distance(i, x - h, y + h, z + h) >= 0) continue;
            if (distance(i, x + h, y + h, z + h) >= 0) continue;
            return false;
        }
        return true;
    }
}
