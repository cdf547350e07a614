/*
 * Replaces NaN with 0 for floats and doubles. Infinities and all other values pass through
 * unchanged.
 */
package com.valrerix.enginestable.Engines.Utils;

public class NaNFixer {

    public static float fix(float value) {
        if (Float.isNaN(value)) return 0;
        return value;
    }

    public static double fix(double value) {
        if (Double.isNaN(value)) return 0;
        return value;
    }
}
