/*
 * Static helpers for 4x4 float[16] matrices built on android.opengl.Matrix, changing the passed
 * array in place by translation, scaling, quaternion rotation and multiplication. Each rotate
 * overload turns the quaternion into a rotation matrix through Mathf, either in a per-thread
 * scratch array or in one the caller gives, and then post-multiplies it onto m, so m becomes m *
 * R. Two ThreadLocal scratch arrays let these calls avoid allocation, and each thread gets its own
 * buffers. The copy, compare, clone and print helpers work on arrays of any length.
 */
package com.valrerix.enginestable.Engines.Utils.Mathematicals;

import android.opengl.Matrix;
import android.os.Build;

import com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;

import javax.vecmath.Quat4f;

public class MatrixUtils {

    /**
     * Per-thread buffer used by the rotate overloads that take no rm. It is overwritten on each
     * such call.
     */
    private static final ThreadLocal<float[]> ROTATION_MATRIX_TL = new ThreadLocal<float[]>() {
        @Override
        protected float[] initialValue() {
            return new float[16];
        }
    };
    /**
     * Per-thread copy of the left operand, used by multiply on API levels below 23. It is kept
     * apart from ROTATION_MATRIX_TL because rotate passes that buffer as rhs, and copying lhs into
     * the same array would overwrite the rotation before the multiply.
     */
    private static final ThreadLocal<float[]> TMP_OUTPUT = new ThreadLocal<float[]>() {
        @Override
        protected float[] initialValue() {
            return new float[16];
        }
    };

    public static void setIdentity(float[] m) {
        Matrix.setIdentityM(m, 0);
    }

    public static void translate(float[] m, Vector3 v) {
        Matrix.translateM(m, 0, v.x, v.y, v.z);
    }

    /**
     * Moves by the same amount along all three axes, so s = 2 translates by (2, 2, 2).
     */
    public static void translate(float[] m, float s) {
        Matrix.translateM(m, 0, s, s, s);
    }

    public static void translate(float[] m, float x, float y, float z) {
        Matrix.translateM(m, 0, x, y, z);
    }

    /**
     * Sets m to m * R, where R is built with the transpose flag set to true.
     */
    public static void rotate(float[] m, Quaternion q) {
        float rm[] = ROTATION_MATRIX_TL.get();
        Mathf.convertQuaternionToMatrix4f(q, rm, true);
        multiply(m, m, rm);
    }

    public static void rotate(float[] m, Quat4f q) {
        float rm[] = ROTATION_MATRIX_TL.get();
        Mathf.convertQuaternionToMatrix4f(q, rm, true);
        multiply(m, m, rm);
    }

    /**
     * The transpose flag is passed straight to Mathf and controls how R is laid out before the
     * multiply.
     */
    public static void rotate(float[] m, Quaternion q, boolean transpose) {
        float rm[] = ROTATION_MATRIX_TL.get();
        Mathf.convertQuaternionToMatrix4f(q, rm, transpose);
        multiply(m, m, rm);
    }

    public static void rotate(float[] m, Quat4f q, boolean transpose) {
        float rm[] = ROTATION_MATRIX_TL.get();
        Mathf.convertQuaternionToMatrix4f(q, rm, transpose);
        multiply(m, m, rm);
    }

    /**
     * The caller's rm is overwritten with the rotation matrix and keeps it after the call. The
     * per-thread buffer is not touched.
     */
    public static void rotate(float[] m, float[] rm, Quaternion q) {
        Mathf.convertQuaternionToMatrix4f(q, rm, true);
        multiply(m, m, rm);
    }

    public static void rotate(float[] m, float[] rm, Quat4f q) {
        Mathf.convertQuaternionToMatrix4f(q, rm, true);
        multiply(m, m, rm);
    }

    public static void rotate(float[] m, float[] rm, Quaternion q, boolean transpose) {
        Mathf.convertQuaternionToMatrix4f(q, rm, transpose);
        multiply(m, m, rm);
    }

    public static void rotate(float[] m, float[] rm, Quat4f q, boolean transpose) {
        Mathf.convertQuaternionToMatrix4f(q, rm, transpose);
        multiply(m, m, rm);
    }

    public static void scale(float[] m, Vector3 v) {
        Matrix.scaleM(m, 0, v.x, v.y, v.z);
    }

    public static void scale(float[] m, float s) {
        Matrix.scaleM(m, 0, s, s, s);
    }

    public static void scale(float[] m, float x, float y, float z) {
        Matrix.scaleM(m, 0, x, y, z);
    }

    /**
     * Writes lhs * rhs into m. m may be the same array as lhs, as rotate does by passing m for
     * both.
     */
    public static void multiply(float[] m, float[] lhs, float[] rhs) {
        // Below API 23 the left operand is multiplied through a temporary copy
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            float tmp[] = TMP_OUTPUT.get();
            copy(lhs, tmp);
            Matrix.multiplyMM(m, 0, tmp, 0, rhs, 0);
        } else {
            Matrix.multiplyMM(m, 0, lhs, 0, rhs, 0);
        }
    }

    /**
     * In-place form that sets m to m * rhs, using the same API-level split as the three-argument
     * multiply.
     */
    public static void multiply(float[] m, float[] rhs) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            float tmp[] = TMP_OUTPUT.get();
            copy(m, tmp);
            Matrix.multiplyMM(m, 0, tmp, 0, rhs, 0);
        } else {
            Matrix.multiplyMM(m, 0, m, 0, rhs, 0);
        }
    }

    /**
     * inverse is reset to identity before invertM runs. invertM's success flag is not passed back
     * to the caller.
     */
    public static void invert(float[] m, float[] inverse) {
        Matrix.setIdentityM(inverse, 0);
        Matrix.invertM(inverse, 0, m, 0);
    }

    /**
     * Copies m.length floats, so to must be at least as long as m.
     */
    public static void copy(float[] m, float[] to) {
        System.arraycopy(m, 0, to, 0, m.length);
    }

    /**
     * Compares floats exactly over a.length elements and returns false if either array is null. A
     * longer b still matches if its first a.length values do: a 16-float a and a 20-float b that
     * agree on those 16 values return true.
     */
    public static boolean equals(float[] a, float[] b) {
        if (a == null || b == null)
            return false;

        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i])
                return false;
        }
        return true;
    }

    public static float[] cloneMatrix(float[] m) {
        float n[] = new float[m.length];
        copy(m, n);
        return n;
    }

    /**
     * Every value is followed by a space, the last one included, so {1, 0} gives "1.0 0.0 ".
     */
    public static String toStringInline(float[] m) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < m.length; i++) {
            s.append(m[i]);
            s.append(" ");
        }
        return s.toString();
    }

    /**
     * Puts one value per line, with a newline before every value except the first.
     */
    public static String toString(float[] m) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < m.length; i++) {
            if (i > 0) {
                s.append("\n");
            }
            s.append(m[i]);
            s.append(" ");
        }
        return s.toString();
    }

}
