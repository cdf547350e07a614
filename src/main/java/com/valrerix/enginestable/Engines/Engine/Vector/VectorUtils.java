/*
 * Static helpers shared by the engine's vector classes. They cover exact component equality across
 * Vector2, Vector3, Vector4 and javax.vecmath Vector3f, quick component copies, and linear
 * interpolation between Vector3 values. Equality uses == on each float, so there is no tolerance,
 * NaN components never match, and 0.0 matches -0.0. Guarded methods return false or a fallback
 * when an argument is null, while the Quick methods assume non-null arguments and throw
 * NullPointerException otherwise.
 */
package com.valrerix.enginestable.Engines.Engine.Vector;

import javax.vecmath.Vector3f;

public class VectorUtils {

    /**
     * Compares the components of a with the given values; the result is false when a is null.
     */
    public static boolean equals(Vector4 a, float xx, float yy, float zz, float ww) {
        return (a != null && a.x == xx && a.y == yy && a.z == zz && a.w == ww);
    }

    public static boolean equals(Vector3 a, float xx, float yy, float zz) {
        return (a != null && a.x == xx && a.y == yy && a.z == zz);
    }

    public static boolean equals(Vector2 a, float xx, float yy) {
        return (a != null && a.x == xx && a.y == yy);
    }

    public static boolean equals(Vector3 a, float value) {
        return (a != null && a.x == value && a.y == value && a.z == value);
    }

    public static boolean equals(Vector2 a, float value) {
        return (a != null && a.x == value && a.y == value);
    }

    /**
     * Bridges the engine Vector3 and javax.vecmath Vector3f by comparing all three components; the
     * result is false if either is null.
     */
    public static boolean equals(Vector3 a, Vector3f b) {
        return (a != null && b != null && a.x == b.x && a.y == b.y && a.z == b.z);
    }

    public static boolean equals(Vector4 a, Vector4 b) {
        return (a != null && b != null && a.x == b.x && a.y == b.y && a.z == b.z && a.w == b.w);
    }

    /**
     * Checks identity first, so the same object is equal to itself without reading components; two
     * nulls give false, not true.
     */
    public static boolean equals(Vector3 a, Vector3 b) {
        if (a != null && b != null) {

            if (a == b) {
                return true;
            }

            return (a.x == b.x && a.y == b.y && a.z == b.z);
        }
        return false;
    }

    /**
     * Mixed-dimension comparison: only x and y are checked and the Vector3's z is ignored, so
     * (1,2,9) equals (1,2).
     */
    public static boolean equals(Vector3 a, Vector2 b) {
        return (a != null && b != null && a.x == b.x && a.y == b.y);
    }

    public static boolean equals(Vector2 a, Vector2 b) {
        return (a != null && b != null && a.x == b.x && a.y == b.y);
    }

    public static boolean equals(Vector2 a, Vector3 b) {
        return (a != null && b != null && a.x == b.x && a.y == b.y);
    }


    /**
     * Has no null checks and is meant for callers that know both vectors exist.
     */
    public static boolean equalsQuick(Vector3 a, Vector3 b) {
        return a.x == b.x && a.y == b.y && a.z == b.z;
    }



    public static void setQuick(Vector3 out, Vector3 newPos) {
        out.x = newPos.x;
        out.y = newPos.y;
        out.z = newPos.z;
    }

    /**
     * Writes the component sum into out, e.g. local (1,2,3) plus position (10,20,30) gives
     * (11,22,33). Out may be one of the inputs, because each component is read before it is
     * overwritten.
     */
    public static void setQuickAdd(Vector3 out, Vector3 m_localPosition, Vector3 m_position) {
        out.x = m_localPosition.x + m_position.x;
        out.y = m_localPosition.y + m_position.y;
        out.z = m_localPosition.z + m_position.z;
    }

    /**
     * Linear interpolation base + (target - base) * value with no clamping: base (0,0,0), target
     * (10,20,30) and value 0.5 give (5,10,15), while value 2 gives (20,40,60).
     */
    public static Vector3 interpolate(Vector3 base, Vector3 target, float value){

        if(base != null && target != null){

            float x, y, z;

            x = base.x + (target.x - base.x) * value;
            y = base.y + (target.y - base.y) * value;
            z = base.z + (target.z - base.z) * value;

            return new Vector3(x, y, z);

        } else {
            // If only one input exists, a clone of it is returned; null comes back only when both
            // inputs are null.
            if(base != null){
                return base.clone();
            } else if(target != null){
                return target.clone();
            }
        }

        return null;

    }

    public static Vector3 interpolate(Vector3 base, Vector3 target, float value, Vector3 defaultValue){

        if(base != null && target != null){

            float x, y, z;

            x = base.x + (target.x - base.x) * value;
            y = base.y + (target.y - base.y) * value;
            z = base.z + (target.z - base.z) * value;

            return new Vector3(x, y, z);

        } else {
            if(base != null){
                return base.clone();
            } else if(target != null){
                return target.clone();
            }
        }

        // Reached only when base and target are both null; defaultValue is returned as given, not
        // cloned.
        return defaultValue;

    }

    /**
     * Writes the result into output instead of allocating, so output must be non-null whenever
     * base or target is non-null.
     */
    public static void interpolate(Vector3 base, Vector3 target, float value, Vector3 defaultValue, Vector3 output){

        if(base != null && target != null){

            float x, y, z;

            x = base.x + (target.x - base.x) * value;
            y = base.y + (target.y - base.y) * value;
            z = base.z + (target.z - base.z) * value;

            output.set(x, y, z);

        } else {
            if(base != null){
                output.set(base);
            } else if(target != null){
                output.set(target);
            } else {

                // With both inputs null, output receives defaultValue only when defaultValue is
                // non-null, output is non-null, and defaultValue.equally reports that they differ.
                if(defaultValue != null){
                    if(!defaultValue.equally(output)){
                        if(output != null){
                            output.set(defaultValue);
                        }
                    }
                }

            }
        }

    }




}
