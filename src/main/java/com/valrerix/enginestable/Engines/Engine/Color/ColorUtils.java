/*
 * Static helpers that compare a ColorINT with another color or with vectors, and interpolate
 * between two colors in 0–255 integer channel space. Every comparison returns false when either
 * argument is null. Interpolation writes either into a caller-supplied color or into the start
 * color itself.
 */
package com.valrerix.enginestable.Engines.Engine.Color;

import JAVARuntime.Point3;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;

public class ColorUtils {

    /**
     * Compares the packed ARGB ints, so alpha must match as well.
     */
    public static boolean equals(ColorINT a, ColorINT b) {
        if (a != null) {
            if (b != null) {

                if (a.intColor == b.intColor) return true;

                return false;
            }
        }

        return false;
    }

    /**
     * Red, green and blue, as channel/255 floats, must equal x, y and z exactly. A vector matches
     * only if it holds such quotients, for example 1.0 for 255. Alpha is ignored.
     */
    public static boolean equals(ColorINT colorINT, Vector3 vector3) {
        if (colorINT != null) {
            if (vector3 != null) {
                if (colorINT.getFRed() == vector3.x && colorINT.getFGreen() == vector3.y && colorINT.getFBlue() == vector3.z) {
                    return true;
                }

                return false;
            }
        }

        return false;
    }

    /**
     * Compares the 0–255 integer channels with the point's coordinates. Alpha is ignored.
     */
    public static boolean equals(ColorINT colorINT, Point3 point3) {
        if (colorINT != null) {
            if (point3 != null) {
                if (colorINT.getRed() == point3.getX() && colorINT.getGreen() == point3.getY() && colorINT.getBlue() == point3.getZ()) {
                    return true;
                }

                return false;
            }
        }

        return false;
    }

    /**
     * Only red and green are compared, as 0–1 floats against x and y.
     */
    public static boolean equals(ColorINT colorINT, Vector2 vector2) {
        if (colorINT != null) {
            if (vector2 != null) {
                if (colorINT.getFRed() == vector2.x && colorINT.getFGreen() == vector2.y) {
                    return true;
                }

                return false;
            }
        }

        return false;
    }

    public static ColorINT interpolate(ColorINT startValue, ColorINT endValue, float fraq) {
        return interpolate(startValue, endValue, fraq, new ColorINT());
    }

    /**
     * Each channel is start + (end - start) * fraq, truncated toward zero, and setInts then clamps
     * it to 0–255. For example, red 100 to 200 gives 125 at fraq 0.25, and fraq 2.0 gives 300,
     * clamped to 255. If only one color is non-null, store copies it; if both are null, store is
     * returned unchanged.
     */
    public static ColorINT interpolate(ColorINT startValue, ColorINT endValue, float fraq, ColorINT store) {
        if (startValue != null) {
            if (endValue != null) {

                int r, g, b;
                r = (int) (startValue.getRed() + ((float) (endValue.getRed() - startValue.getRed()) * fraq));
                g = (int) (startValue.getGreen() + ((float) (endValue.getGreen() - startValue.getGreen()) * fraq));
                b = (int) (startValue.getBlue() + ((float) (endValue.getBlue() - startValue.getBlue()) * fraq));

                store.setInts((int) (startValue.getAlpha() + ((float) (endValue.getAlpha() - startValue.getAlpha()) * fraq)), r, g, b);
            } else {
                store.set(startValue);
            }
        } else {
            if (endValue != null) {
                store.set(endValue);
            }
        }

        return store;
    }

    /**
     * All four channels are computed from the original values before startValue is overwritten.
     * Nothing happens if either argument is null.
     */
    public static void interpolateSelf(ColorINT startValue, ColorINT endValue, float fraq) {
        if (startValue != null) {
            if (endValue != null) {

                int r, g, b;
                r = (int) (startValue.getRed() + ((float) (endValue.getRed() - startValue.getRed()) * fraq));
                g = (int) (startValue.getGreen() + ((float) (endValue.getGreen() - startValue.getGreen()) * fraq));
                b = (int) (startValue.getBlue() + ((float) (endValue.getBlue() - startValue.getBlue()) * fraq));

                startValue.setInts((int) (startValue.getAlpha() + ((float) (endValue.getAlpha() - startValue.getAlpha()) * fraq)), r, g, b);
            }
        }
    }

}
