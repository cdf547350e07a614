package com.valrerix.enginestable.Engines.Engine.Vector;

import android.opengl.Matrix;

/**
 * Two corners of a box, min and max (x, y, z, w with w = 1), and the same corners moved by a
 * column-major model matrix (actualMin, actualMax). Only the two corners are transformed, so on
 * a rotated box an axis of actualMin can be larger than the same axis of actualMax.
 */
public class BoundingBox {
    public final String name;
    public final float[] min;
    public final float[] max;
    public final float[] actualMin = new float[4];
    public final float[] actualMax = new float[4];

    /**
     * A null matrix leaves the actual corners equal to the local ones.
     */
    public BoundingBox(String name, float[] min, float[] max, float[] matrix) {
        this.name = name;
        this.min = min;
        this.max = max;
        if (matrix != null) {
            Matrix.multiplyMV(actualMin, 0, matrix, 0, min, 0);
            Matrix.multiplyMV(actualMax, 0, matrix, 0, max, 0);
        } else {
            System.arraycopy(min, 0, actualMin, 0, 4);
            System.arraycopy(max, 0, actualMax, 0, 4);
        }
    }

    public static BoundingBox create(String name, Dimensions dimensions, float[] matrix) {
        float[] min = new float[]{dimensions.min[0], dimensions.min[1], dimensions.min[2], 1};
        float[] max = new float[]{dimensions.max[0], dimensions.max[1], dimensions.max[2], 1};
        return new BoundingBox(name, min, max, matrix);
    }
}
