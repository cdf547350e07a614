/*
 * Static helpers for the engine Quaternion: equality tests, blending between two rotations, and
 * rotation-matrix conversion. The equals overloads return false on null instead of throwing. The
 * interpolate overloads clamp t, flip the sign of end when the two quaternions point into opposite
 * hemispheres, blend the components linearly and renormalize. fromMatrix reads only the upper-left
 * 3x3 of a Matrix4f, so translation is ignored. It chooses among four formulas by which diagonal
 * term dominates.
 */
package com.valrerix.enginestable.Engines.Engine.Quaternion;

import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

import javax.vecmath.Matrix4f;
import javax.vecmath.Quat4f;

public class QuaternionUtils {

    /**
     * Each component passes if it is equal or equal in absolute value, checked separately per
     * component. So w=0.5 against w=-0.5 matches, and (0.5, 0.5, 0, 0) equals (-0.5, 0.5, 0, 0).
     */
    public static boolean equals(Quaternion quaternion1, Quat4f quaternion2) {
        if (quaternion1 != null && quaternion2 != null) {
            return (quaternion1.w == quaternion2.w || Mathf.abs(quaternion1.w) == Math.abs(quaternion2.w)) &&
                    (quaternion1.x == quaternion2.x || Mathf.abs(quaternion1.x) == Math.abs(quaternion2.x)) &&
                    (quaternion1.y == quaternion2.y || Mathf.abs(quaternion1.y) == Math.abs(quaternion2.y)) &&
                    (quaternion1.z == quaternion2.z || Mathf.abs(quaternion1.z) == Math.abs(quaternion2.z));
        } else {
            return false;
        }
    }

    /**
     * Exact float comparison, so a quaternion and its negation (the same rotation) are reported
     * unequal.
     */
    public static boolean equals(Quaternion quaternion1, Quaternion quaternion2) {
        return quaternion1 != null && quaternion2 != null && quaternion1.w == quaternion2.w &&
                quaternion1.x == quaternion2.x && quaternion1.y == quaternion2.y && quaternion1.z == quaternion2.z;
    }

    public static boolean equals(Quaternion quaternion, float w, float x, float y, float z) {
        return quaternion != null && quaternion.w == w && quaternion.x == x && quaternion.y == y && quaternion.z == z;
    }

    /**
     * True only when all four components equal value, for example 0 for an all-zero quaternion.
     */
    public static boolean equals(Quaternion quaternion, float value) {
        return quaternion != null && quaternion.w == value && quaternion.x == value && quaternion.y == value && quaternion.z == value;
    }

    /**
     * No null checks, so a null argument throws NullPointerException; use this only when both are
     * known to be non-null.
     */
    public static boolean equalsQuick(Quaternion quaternion1, Quaternion quaternion2) {
        return quaternion1.w == quaternion2.w &&
                quaternion1.x == quaternion2.x && quaternion1.y == quaternion2.y && quaternion1.z == quaternion2.z;
    }

    /**
     * Allocates a new result on every call; in a per-frame loop, use the overload that takes an
     * output to avoid this.
     */
    public static Quaternion interpolate(Quaternion start, Quaternion end, float t) {
        return interpolate(start, end, t, new Quaternion());
    }

    public static Quaternion interpolate(Quaternion start, Quaternion end, float t, Quaternion lastOut) {
        // Mathf.clamp(0, t, 1) keeps t within 0..1 so the blend never goes past either end.
        t = Mathf.clamp(0, t, 1);
        if (start != null && end != null) {
            float dot = start.w * end.w + start.x * end.x + start.y * end.y + start.z * end.z;
            float blend = 1.0F - t;
            // q and -q describe the same rotation, so a negative dot means the short path runs
            // toward -end. Without the flip, the blend would swing the long way round.
            if (dot < 0.0F) {
                lastOut.w = blend * start.w + t * (-end.w);
                lastOut.x = blend * start.x + t * (-end.x);
                lastOut.y = blend * start.y + t * (-end.y);
                lastOut.z = blend * start.z + t * (-end.z);
            } else {
                lastOut.w = blend * start.w + t * end.w;
                lastOut.x = blend * start.x + t * end.x;
                lastOut.y = blend * start.y + t * end.y;
                lastOut.z = blend * start.z + t * end.z;
            }
            // A linear blend of unit quaternions is shorter than unit length. For example, halfway
            // between two quaternions 90° apart has length about 0.92, so normalizing is required.
            lastOut.normalize();
        } else if (start != null) {
            // If only one input exists it is copied unchanged. If both are null the method returns
            // null instead of lastOut, so callers must check the result.
            lastOut.set(start);
        } else if (end != null) {
            lastOut.set(end);
        } else {
            lastOut = null;
        }
        return lastOut;
    }

    /**
     * Same blend as above, but the result is written into lastGlobalOut. Here t is clamped only
     * when both inputs exist.
     */
    public static void interpolate(Quaternion start, Quaternion end, float t, Quaternion lastOut, Quaternion lastGlobalOut) {
        if (start != null && end != null) {
            t = Mathf.clamp(0, t, 1);
            float dot = start.w * end.w + start.x * end.x + start.y * end.y + start.z * end.z;
            float blend = 1.0F - t;
            if (dot < 0.0F) {
                lastGlobalOut.set(blend * start.w + t * (-end.w), blend * start.x + t * (-end.x), blend * start.y + t * (-end.y), blend * start.z + t * (-end.z));
            } else {
                lastGlobalOut.set(blend * start.w + t * end.w, blend * start.x + t * end.x, blend * start.y + t * end.y, blend * start.z + t * end.z);
            }
            lastGlobalOut.normalizeLocal();
        } else if (start != null) {
            lastGlobalOut.set(start);
        } else if (end != null) {
            lastGlobalOut.set(end);
        } else {
            // With both inputs null, lastGlobalOut falls back to a copy of lastOut, so the
            // previous result is kept.
            lastGlobalOut.set(lastOut);
        }
    }

    public static Quaternion fromMatrix(Matrix4f matrix) {
        float trace = matrix.m00 + matrix.m11 + matrix.m22;
        float w, x, y, z;
        // A positive trace means w is the largest component, so dividing by s = 4w is numerically
        // stable. For the identity matrix, trace is 3 and s = sqrt(4)·2 = 4, which gives w = 1 and
        // x = y = z = 0.
        if (trace > 0) {
            float s = (float) (Math.sqrt(trace + 1.0f) * 2); // S=4*w
            w = s / 4;
            x = (matrix.m21 - matrix.m12) / s;
            y = (matrix.m02 - matrix.m20) / s;
            z = (matrix.m10 - matrix.m01) / s;
        } else if ((matrix.m00 > matrix.m11) && (matrix.m00 > matrix.m22)) {
            float s = (float) (Math.sqrt(1.0f + matrix.m00 - matrix.m11 - matrix.m22) * 2);
            w = (matrix.m21 - matrix.m12) / s;
            x = s / 4;
            y = (matrix.m01 + matrix.m10) / s;
            z = (matrix.m02 + matrix.m20) / s;
        } else if (matrix.m11 > matrix.m22) {
            // m11 dominates, so s = 4y.
            float s = (float) (Math.sqrt(1.0f + matrix.m11 - matrix.m00 - matrix.m22) * 2);
            w = (matrix.m02 - matrix.m20) / s;
            x = (matrix.m01 + matrix.m10) / s;
            y = s / 4;
            z = (matrix.m12 + matrix.m21) / s;
        } else {
            // m22 is the largest, so s = 4z.
            float s = (float) (Math.sqrt(1.0f + matrix.m22 - matrix.m00 - matrix.m11) * 2);
            w = (matrix.m10 - matrix.m01) / s;
            x = (matrix.m02 + matrix.m20) / s;
            y = (matrix.m12 + matrix.m21) / s;
            z = s / 4;
        }
        // This constructor takes x, y, z first and w last, unlike the w-first order used in the
        // calculations above.
        return new Quaternion(x, y, z, w);
    }

    /**
     * Same conversion written into an existing quaternion to avoid allocating one. A null target
     * skips the work, but a null matrix would throw.
     */
    public static void fromMatrix(Matrix4f matrix, Quaternion quaternion) {
        if (quaternion != null) {
            float w;
            float x;
            float y;
            float z;

            float trace = matrix.m00 + matrix.m11 + matrix.m22;
            if (trace > 0) {
                float s = (float) (Math.sqrt(trace + 1.0f) * 2); // S=4*w
                w = s / 4;
                x = (matrix.m21 - matrix.m12) / s;
                y = (matrix.m02 - matrix.m20) / s;
                z = (matrix.m10 - matrix.m01) / s;
            } else if ((matrix.m00 > matrix.m11) && (matrix.m00 > matrix.m22)) {
                float s = (float) (Math.sqrt(1.0f + matrix.m00 - matrix.m11 - matrix.m22) * 2);
                w = (matrix.m21 - matrix.m12) / s;
                x = s / 4;
                y = (matrix.m01 + matrix.m10) / s;
                z = (matrix.m02 + matrix.m20) / s;
            } else if (matrix.m11 > matrix.m22) {
                float s = (float) (Math.sqrt(1.0f + matrix.m11 - matrix.m00 - matrix.m22) * 2);
                w = (matrix.m02 - matrix.m20) / s;
                x = (matrix.m01 + matrix.m10) / s;
                y = s / 4;
                z = (matrix.m12 + matrix.m21) / s;
            } else {
                float s = (float) (Math.sqrt(1.0f + matrix.m22 - matrix.m00 - matrix.m11) * 2);
                w = (matrix.m10 - matrix.m01) / s;
                x = (matrix.m02 + matrix.m20) / s;
                y = (matrix.m12 + matrix.m21) / s;
                z = s / 4;
            }

            quaternion.w = w;
            quaternion.x = x;
            quaternion.y = y;
            quaternion.z = z;
        }
    }
}
