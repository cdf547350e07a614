package com.valrerix.enginestable.Engines.Engine.Vector;

import java.io.Serializable;

/**
 * Running extent of a point set: min and max corners and their midpoint, as float[3].
 * reset() empties it; update() grows it to hold a point. initialized tells whether min and max
 * already hold points; a caller that sets it by hand after reset() grows the empty extent, which
 * gives the same result because reset() leaves min at +MAX and max at -MAX.
 */
public class Dimensions implements Serializable {
    public final float[] min = new float[3];
    public final float[] max = new float[3];
    public final float[] center = new float[3];
    public boolean initialized;

    public Dimensions() {
        reset();
    }

    public void reset() {
        for (int i = 0; i < 3; i++) {
            min[i] = Float.MAX_VALUE;
            max[i] = -Float.MAX_VALUE;
            center[i] = 0;
        }
        initialized = false;
    }

    public void update(float x, float y, float z) {
        if (!initialized) {
            min[0] = max[0] = x;
            min[1] = max[1] = y;
            min[2] = max[2] = z;
            initialized = true;
        } else {
            if (x < min[0]) min[0] = x;
            if (y < min[1]) min[1] = y;
            if (z < min[2]) min[2] = z;
            if (x > max[0]) max[0] = x;
            if (y > max[1]) max[1] = y;
            if (z > max[2]) max[2] = z;
        }
        center[0] = (min[0] + max[0]) / 2f;
        center[1] = (min[1] + max[1]) / 2f;
        center[2] = (min[2] + max[2]) / 2f;
    }

    public float[] getMin() {
        return min;
    }

    public float[] getMax() {
        return max;
    }

    public float[] getCenter() {
        return center;
    }
}
