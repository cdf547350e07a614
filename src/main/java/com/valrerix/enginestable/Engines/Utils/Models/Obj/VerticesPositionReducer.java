/*
 * Scales vertex position arrays by a factor into a new array.
 */
package com.valrerix.enginestable.Engines.Utils.Models.Obj;

public class VerticesPositionReducer {

    /**
     * Each component is multiplied by percentage as given, so 0.5 halves every coordinate. Null
     * input returns null.
     */
    public static float[] reduceScaller(float[] pos, float percentage) {
        if (pos == null) {
            return null;
        }

        float[] newPos = new float[pos.length];

        for (int i = 0; i < pos.length; i++) {
            newPos[i] = pos[i] * percentage;
        }

        return newPos;
    }

}
