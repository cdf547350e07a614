/*
 * Row-and-column 4x4 matrices for the engine's transforms. A matrix comes in from a column-major
 * float array, another Matrix4, or a position, scale and Quaternion; it is combined through mult,
 * multLocal, invert and transposeLocal, applied to points, directions and 4D vectors, and goes out
 * again as a column-major array for GL. Products and inverses are computed into locals before they
 * are stored, so the target may be one of the inputs. Two per-thread scratch objects, a Matrix3f
 * and a Matrix4, replace temporaries in setTransform and in the two column-major product methods.
 */
package com.valrerix.enginestable.Engines.Engine.Vector;

import com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion;

import java.io.Serializable;

/**
 * 4x4 float matrix held as m[row][column] fields; the translation is in m03, m13, m23. The
 * engine's matrices (MatrixPack, OpenGL uniforms) are float[16] in column-major order: a[0] = m00,
 * a[1] = m10, a[2] = m20, a[3] = m30, a[4] = m01, ..., a[12] = m03, a[13] = m13, a[14] = m23.
 * The "Quick" methods do the same work as their plain twins without argument checks.
 */
public class Matrix4 implements Serializable {
    /**
     * Fields are named m<row><column>; for affine transforms the bottom row is 0, 0, 0, 1, which
     * the Vector3 mult and multQuick take for granted since they ignore that row.
     */
    public float m00, m01, m02, m03;
    public float m10, m11, m12, m13;
    public float m20, m21, m22, m23;
    public float m30, m31, m32, m33;

    /**
     * Column-major identity kept private and handed out only as a clone, so no caller can change
     * it.
     */
    private static final float[] IDENTITY = new float[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    /**
     * A new matrix is the identity, not all zeros.
     */
    public Matrix4() {
        loadIdentity();
    }

    public Matrix4(Matrix4 b) {
        set(b);
    }

    /**
     * Goes through the checked set, so a null or shorter-than-16 array throws
     * IllegalArgumentException.
     */
    public Matrix4(float[] columnMajor) {
        setCollumMajor(columnMajor);
    }

    /**
     * A new column-major identity array on every call, so callers may change it.
     */
    public static float[] getIdentityMatrix() {
        return IDENTITY.clone();
    }

    public Matrix4 loadIdentity() {
        m01 = m02 = m03 = 0;
        m10 = m12 = m13 = 0;
        m20 = m21 = m23 = 0;
        m30 = m31 = m32 = 0;
        m00 = m11 = m22 = m33 = 1;
        return this;
    }

    /**
     * Exact float comparison: a matrix whose diagonal rounds to 0.9999999 after rotations is not
     * reported as identity.
     */
    public boolean isIdentity() {
        return m00 == 1 && m01 == 0 && m02 == 0 && m03 == 0
                && m10 == 0 && m11 == 1 && m12 == 0 && m13 == 0
                && m20 == 0 && m21 == 0 && m22 == 1 && m23 == 0
                && m30 == 0 && m31 == 0 && m32 == 0 && m33 == 1;
    }

    ///Set///

    public Matrix4 set(Matrix4 b) {
        m00 = b.m00; m01 = b.m01; m02 = b.m02; m03 = b.m03;
        m10 = b.m10; m11 = b.m11; m12 = b.m12; m13 = b.m13;
        m20 = b.m20; m21 = b.m21; m22 = b.m22; m23 = b.m23;
        m30 = b.m30; m31 = b.m31; m32 = b.m32; m33 = b.m33;
        return this;
    }

    /**
     * Reads 16 floats, row by row when rowMajor is true, else column by column (OpenGL order).
     */
    public Matrix4 set(float[] matrix, boolean rowMajor) {
        // Arrays of 16 or more floats are accepted; entries past the sixteenth are ignored.
        if (matrix == null || matrix.length < 16) {
            throw new IllegalArgumentException("Array must hold 16 floats");
        }
        if (rowMajor) {
            m00 = matrix[0]; m01 = matrix[1]; m02 = matrix[2]; m03 = matrix[3];
            m10 = matrix[4]; m11 = matrix[5]; m12 = matrix[6]; m13 = matrix[7];
            m20 = matrix[8]; m21 = matrix[9]; m22 = matrix[10]; m23 = matrix[11];
            m30 = matrix[12]; m31 = matrix[13]; m32 = matrix[14]; m33 = matrix[15];
        } else {
            // Column-major is the array layout the engine and GL use.
            setCollumMajorQuick(matrix);
        }
        return this;
    }

    public Matrix4 setCollumMajor(float[] matrix) {
        return set(matrix, false);
    }

    /**
     * No null or length check; a short array throws ArrayIndexOutOfBoundsException at its first
     * missing index, after the fields before it have been written.
     */
    public Matrix4 setCollumMajorQuick(float[] a) {
        m00 = a[0]; m10 = a[1]; m20 = a[2]; m30 = a[3];
        m01 = a[4]; m11 = a[5]; m21 = a[6]; m31 = a[7];
        m02 = a[8]; m12 = a[9]; m22 = a[10]; m32 = a[11];
        // Entries 12 to 14 are the translation.
        m03 = a[12]; m13 = a[13]; m23 = a[14]; m33 = a[15];
        return this;
    }

    /**
     * Writes the 16 values into f, column by column when columnMajor is true, else row by row.
     */
    public float[] fillFloatArray(float[] f, boolean columnMajor) {
        if (columnMajor) {
            return fillColumnMajorFloatArray(f);
        }
        // Row-major layout: f[4 * row + column].
        f[0] = m00; f[1] = m01; f[2] = m02; f[3] = m03;
        f[4] = m10; f[5] = m11; f[6] = m12; f[7] = m13;
        f[8] = m20; f[9] = m21; f[10] = m22; f[11] = m23;
        f[12] = m30; f[13] = m31; f[14] = m32; f[15] = m33;
        return f;
    }

    /**
     * Column-major layout, f[4 * column + row], the order of the GL arrays here; f must hold at
     * least 16 floats.
     */
    public float[] fillColumnMajorFloatArray(float[] f) {
        f[0] = m00; f[1] = m10; f[2] = m20; f[3] = m30;
        f[4] = m01; f[5] = m11; f[6] = m21; f[7] = m31;
        f[8] = m02; f[9] = m12; f[10] = m22; f[11] = m32;
        f[12] = m03; f[13] = m13; f[14] = m23; f[15] = m33;
        return f;
    }

    public float[] toColumnMajorFloatArray() {
        return fillColumnMajorFloatArray(new float[16]);
    }

    ///Transform parts///

    public Matrix4 setTranslation(float x, float y, float z) {
        // Only the translation column changes; rotation and scale stay.
        m03 = x;
        m13 = y;
        m23 = z;
        return this;
    }

    public Matrix4 setTranslation(Vector3 translation) {
        return setTranslation(translation.x, translation.y, translation.z);
    }

    public Vector3 toTranslationVector() {
        return new Vector3(m03, m13, m23);
    }

    public Vector3 toTranslationVector(Vector3 out) {
        return out.set(m03, m13, m23);
    }

    /**
     * Scale is the length of each of the first three columns.
     */
    public float toScaleX() {
        // Length of column 0: a pure rotation gives 1 and a column (0, 3, 4) gives 5. A negative
        // scale reads back positive, since a length has no sign.
        return (float) Math.sqrt(m00 * m00 + m10 * m10 + m20 * m20);
    }

    public float toScaleY() {
        return (float) Math.sqrt(m01 * m01 + m11 * m11 + m21 * m21);
    }

    public float toScaleZ() {
        return (float) Math.sqrt(m02 * m02 + m12 * m12 + m22 * m22);
    }

    public Vector3 toScaleVector(Vector3 out) {
        return out.set(toScaleX(), toScaleY(), toScaleZ());
    }

    public com.jme3.math.Vector3f toScaleVector(com.jme3.math.Vector3f out) {
        return out.set(toScaleX(), toScaleY(), toScaleZ());
    }

    /**
     * Gives each of the first three columns the length x, y and z, keeping its direction; a zero
     * column stays zero.
     */
    public Matrix4 setScale(float x, float y, float z) {
        // Each column is rescaled by target over current length: column (3, 4, 0) with x = 10 gets
        // s = 2 and becomes (6, 8, 0). The zero check avoids dividing by zero, so an empty column
        // stays empty and ignores its target.
        float len = toScaleX();
        if (len != 0) {
            float s = x / len;
            m00 *= s;
            m10 *= s;
            m20 *= s;
        }
        len = toScaleY();
        if (len != 0) {
            float s = y / len;
            m01 *= s;
            m11 *= s;
            m21 *= s;
        }
        len = toScaleZ();
        if (len != 0) {
            float s = z / len;
            m02 *= s;
            m12 *= s;
            m22 *= s;
        }
        return this;
    }

    public Matrix4 setScale(float scale) {
        return setScale(scale, scale, scale);
    }

    public Matrix4 setScale(Vector3 scale) {
        return setScale(scale.x, scale.y, scale.z);
    }

    public Matrix4 setScale(com.jme3.math.Vector3f scale) {
        return setScale(scale.x, scale.y, scale.z);
    }

    /**
     * Writes the rotation of q into the upper 3x3 block, keeping the current column scales.
     */
    public Matrix4 setRotationQuaternion(Quaternion q) {
        q.toRotationMatrix(this);
        return this;
    }

    /**
     * Rotation of the upper 3x3 block (its scale removed) into out.
     */
    public Quaternion toRotationQuat(Quaternion out) {
        // Only the nine upper-left entries are passed, so the translation and the bottom row play
        // no part.
        return out.fromRotationMatrix(m00, m01, m02, m10, m11, m12, m20, m21, m22);
    }

    public Quaternion toRotationQuat() {
        return toRotationQuat(new Quaternion());
    }

    /**
     * Builds translation * rotation * scale, so a point is scaled, then rotated, then moved.
     */
    public Matrix4 setTransform(Vector3 position, Vector3 scale, Quaternion rotation) {
        // A per-thread scratch avoids allocating a Matrix3f on each call while keeping threads
        // from sharing one.
        Matrix3f rot = rotationScratch.get();
        rotation.toRotationMatrix(rot);

        // Column j of the rotation is multiplied by the j-th scale component, which is rotation *
        // scale: with scale (2, 1, 1) only the first column doubles.
        m00 = scale.x * rot.m00;
        m01 = scale.y * rot.m01;
        m02 = scale.z * rot.m02;
        m03 = position.x;
        m10 = scale.x * rot.m10;
        m11 = scale.y * rot.m11;
        m12 = scale.z * rot.m12;
        m13 = position.y;
        m20 = scale.x * rot.m20;
        m21 = scale.y * rot.m21;
        m22 = scale.z * rot.m22;
        m23 = position.z;
        // The bottom row is reset to 0, 0, 0, 1, dropping whatever an earlier projective matrix
        // left there.
        m30 = 0;
        m31 = 0;
        m32 = 0;
        m33 = 1;
        return this;
    }

    public Matrix4 setTransform(Vector3 position, Quaternion rotation) {
        // Unit scale leaves the rotation's columns at their own length.
        return setTransform(position, ONE, rotation);
    }

    public Matrix4 setTransform(Quaternion rotation) {
        return setTransform(ZERO, ONE, rotation);
    }

    /**
     * Shared constants for the shorter overloads; setTransform only reads them, and any write into
     * them would change every later call.
     */
    private static final Vector3 ONE = new Vector3(1, 1, 1);
    private static final Vector3 ZERO = new Vector3(0, 0, 0);
    /**
     * Each thread gets its own Matrix3f on first use through initialValue.
     */
    private static final ThreadLocal<Matrix3f> rotationScratch = new ThreadLocal<Matrix3f>() {
        @Override
        protected Matrix3f initialValue() {
            return new Matrix3f();
        }
    };

    ///Products///

    /**
     * store = this * in2. store may be this or in2.
     */
    public Matrix4 mult(Matrix4 in2, Matrix4 store) {
        // A null store gets a fresh matrix, which is also the one returned.
        if (store == null) {
            store = new Matrix4();
        }
        // Entry (i, j) is row i of this times column j of in2. All sixteen go into locals first,
        // because writing straight into store would break when store is this or in2: later sums
        // would read entries already replaced.
        float t00 = m00 * in2.m00 + m01 * in2.m10 + m02 * in2.m20 + m03 * in2.m30;
        float t01 = m00 * in2.m01 + m01 * in2.m11 + m02 * in2.m21 + m03 * in2.m31;
        float t02 = m00 * in2.m02 + m01 * in2.m12 + m02 * in2.m22 + m03 * in2.m32;
        float t03 = m00 * in2.m03 + m01 * in2.m13 + m02 * in2.m23 + m03 * in2.m33;

        float t10 = m10 * in2.m00 + m11 * in2.m10 + m12 * in2.m20 + m13 * in2.m30;
        float t11 = m10 * in2.m01 + m11 * in2.m11 + m12 * in2.m21 + m13 * in2.m31;
        float t12 = m10 * in2.m02 + m11 * in2.m12 + m12 * in2.m22 + m13 * in2.m32;
        float t13 = m10 * in2.m03 + m11 * in2.m13 + m12 * in2.m23 + m13 * in2.m33;

        float t20 = m20 * in2.m00 + m21 * in2.m10 + m22 * in2.m20 + m23 * in2.m30;
        float t21 = m20 * in2.m01 + m21 * in2.m11 + m22 * in2.m21 + m23 * in2.m31;
        float t22 = m20 * in2.m02 + m21 * in2.m12 + m22 * in2.m22 + m23 * in2.m32;
        float t23 = m20 * in2.m03 + m21 * in2.m13 + m22 * in2.m23 + m23 * in2.m33;

        float t30 = m30 * in2.m00 + m31 * in2.m10 + m32 * in2.m20 + m33 * in2.m30;
        float t31 = m30 * in2.m01 + m31 * in2.m11 + m32 * in2.m21 + m33 * in2.m31;
        float t32 = m30 * in2.m02 + m31 * in2.m12 + m32 * in2.m22 + m33 * in2.m32;
        float t33 = m30 * in2.m03 + m31 * in2.m13 + m32 * in2.m23 + m33 * in2.m33;

        store.m00 = t00; store.m01 = t01; store.m02 = t02; store.m03 = t03;
        store.m10 = t10; store.m11 = t11; store.m12 = t12; store.m13 = t13;
        store.m20 = t20; store.m21 = t21; store.m22 = t22; store.m23 = t23;
        store.m30 = t30; store.m31 = t31; store.m32 = t32; store.m33 = t33;
        return store;
    }

    public Matrix4 mult(Matrix4 in2) {
        // Leaves both this and in2 unchanged.
        return mult(in2, new Matrix4());
    }

    /**
     * this = this * in2.
     */
    public Matrix4 multLocal(Matrix4 in2) {
        // Factor order matters: this * in2 applies in2 to a point first, then this.
        return mult(in2, this);
    }

    /**
     * Column-major store of this * in, for uniforms that need the product straight away.
     */
    public float[] multDirectAndQuickCollumMajorOut(Matrix4 in, float[] out) {
        // The product goes through this thread's scratch and is copied into out, so no Matrix4 is
        // allocated; out needs at least 16 floats.
        Matrix4 tmp = productScratch.get();
        mult(in, tmp);
        return tmp.fillColumnMajorFloatArray(out);
    }

    /**
     * store = matrix * this, where matrix is a column-major float[16]; as in skinning, this (the
     * bind shape) is applied to a vertex first and the joint matrix after it.
     */
    public Matrix4 multCollumMajorMatrix(float[] matrix, Matrix4 store) {
        // The array is loaded as the left factor, so the result is matrix * this; swapping the
        // factors would apply the joint matrix before the bind shape.
        Matrix4 left = productScratch.get();
        left.setCollumMajorQuick(matrix);
        return left.mult(this, store);
    }

    /**
     * Both users fill this scratch and are done with it before returning, and neither calls the
     * other, so one matrix per thread is enough.
     */
    private static final ThreadLocal<Matrix4> productScratch = new ThreadLocal<Matrix4>() {
        @Override
        protected Matrix4 initialValue() {
            return new Matrix4();
        }
    };

    /**
     * Transforms the point vec (w = 1) into store; the bottom row is ignored. store may be vec.
     */
    public Vector3 mult(Vector3 vec, Vector3 store) {
        // A null store gets a new Vector3.
        if (store == null) {
            store = new Vector3();
        }
        return multQuick(vec, store);
    }

    public Vector3 mult(Vector3 vec) {
        return multQuick(vec, new Vector3());
    }

    public Vector3 multQuick(Vector3 vec, Vector3 store) {
        // Components are read into locals first so store may be vec; the m03, m13 and m23 terms
        // add the translation, as for a point with w = 1.
        float vx = vec.x, vy = vec.y, vz = vec.z;
        store.x = m00 * vx + m01 * vy + m02 * vz + m03;
        store.y = m10 * vx + m11 * vy + m12 * vz + m13;
        store.z = m20 * vx + m21 * vy + m22 * vz + m23;
        return store;
    }

    /**
     * Full 4D product this * vec; store may be vec.
     */
    public com.jme3.math.Vector4f multQuick(com.jme3.math.Vector4f vec, com.jme3.math.Vector4f store) {
        // Full row-by-column product including the bottom row; the engine Vector4 overload below
        // does the same.
        float vx = vec.x, vy = vec.y, vz = vec.z, vw = vec.w;
        store.x = m00 * vx + m01 * vy + m02 * vz + m03 * vw;
        store.y = m10 * vx + m11 * vy + m12 * vz + m13 * vw;
        store.z = m20 * vx + m21 * vy + m22 * vz + m23 * vw;
        store.w = m30 * vx + m31 * vy + m32 * vz + m33 * vw;
        return store;
    }

    public Vector4 multQuick(Vector4 vec, Vector4 store) {
        float vx = vec.x, vy = vec.y, vz = vec.z, vw = vec.w;
        store.x = m00 * vx + m01 * vy + m02 * vz + m03 * vw;
        store.y = m10 * vx + m11 * vy + m12 * vz + m13 * vw;
        store.z = m20 * vx + m21 * vy + m22 * vz + m23 * vw;
        store.w = m30 * vx + m31 * vy + m32 * vz + m33 * vw;
        return store;
    }

    /**
     * Transforms the direction vec (w = 0): only the upper 3x3 block is applied, so translation
     * has no effect. store may be vec.
     */
    public Vector3 multNormal(Vector3 vec, Vector3 store) {
        if (store == null) {
            store = new Vector3();
        }
        return multNormalQuick(vec, store);
    }

    /**
     * No translation terms: direction (1, 0, 0) under a matrix that only moves by (5, 0, 0) stays
     * (1, 0, 0).
     */
    public Vector3 multNormalQuick(Vector3 vec, Vector3 store) {
        float vx = vec.x, vy = vec.y, vz = vec.z;
        store.x = m00 * vx + m01 * vy + m02 * vz;
        store.y = m10 * vx + m11 * vy + m12 * vz;
        store.z = m20 * vx + m21 * vy + m22 * vz;
        return store;
    }

    /**
     * Upper 3x3 block applied to x, y, z; w is left as it is.
     */
    public com.jme3.math.Vector4f multNormalQuick(com.jme3.math.Vector4f vec, com.jme3.math.Vector4f store) {
        float vx = vec.x, vy = vec.y, vz = vec.z;
        store.x = m00 * vx + m01 * vy + m02 * vz;
        store.y = m10 * vx + m11 * vy + m12 * vz;
        store.z = m20 * vx + m21 * vy + m22 * vz;
        // w is copied rather than computed.
        store.w = vec.w;
        return store;
    }

    /**
     * Projective transform of the point vec (w = 1): store gets x, y, z divided by the resulting
     * w (left undivided when w is 0); the w is returned.
     */
    public float multProj(Vector3 vec, Vector3 store) {
        float vx = vec.x, vy = vec.y, vz = vec.z;
        float x = m00 * vx + m01 * vy + m02 * vz + m03;
        float y = m10 * vx + m11 * vy + m12 * vz + m13;
        float z = m20 * vx + m21 * vy + m22 * vz + m23;
        // w comes from the bottom row and is 1 for affine matrices.
        float w = m30 * vx + m31 * vy + m32 * vz + m33;
        // w of 1 would make the division a no-op, so it is skipped; w of 0 would give infinities,
        // so x, y and z stay undivided. Example: x 4 with w 2 stores 2.
        if (w != 0 && w != 1) {
            x /= w;
            y /= w;
            z /= w;
        }
        store.set(x, y, z);
        return w;
    }

    ///Inverse///

    public float determinant() {
        // Laplace expansion over 2x2 minors: the a terms come from the top two rows, the b terms
        // from the bottom two, and the determinant is the signed sum of complementary pairs. The
        // identity gives a0 = b5 = 1 and every other product 0, so 1.
        float a0 = m00 * m11 - m01 * m10;
        float a1 = m00 * m12 - m02 * m10;
        float a2 = m00 * m13 - m03 * m10;
        float a3 = m01 * m12 - m02 * m11;
        float a4 = m01 * m13 - m03 * m11;
        float a5 = m02 * m13 - m03 * m12;
        float b0 = m20 * m31 - m21 * m30;
        float b1 = m20 * m32 - m22 * m30;
        float b2 = m20 * m33 - m23 * m30;
        float b3 = m21 * m32 - m22 * m31;
        float b4 = m21 * m33 - m23 * m31;
        float b5 = m22 * m33 - m23 * m32;
        return a0 * b5 - a1 * b4 + a2 * b3 + a3 * b2 - a4 * b1 + a5 * b0;
    }

    /**
     * store = inverse(this); store may be this. A singular matrix gives all zeros.
     */
    public Matrix4 invert(Matrix4 store) {
        if (store == null) {
            store = new Matrix4();
        }
        // The same minors as in determinant, computed again here and reused for the adjugate
        // below.
        float a0 = m00 * m11 - m01 * m10;
        float a1 = m00 * m12 - m02 * m10;
        float a2 = m00 * m13 - m03 * m10;
        float a3 = m01 * m12 - m02 * m11;
        float a4 = m01 * m13 - m03 * m11;
        float a5 = m02 * m13 - m03 * m12;
        float b0 = m20 * m31 - m21 * m30;
        float b1 = m20 * m32 - m22 * m30;
        float b2 = m20 * m33 - m23 * m30;
        float b3 = m21 * m32 - m22 * m31;
        float b4 = m21 * m33 - m23 * m31;
        float b5 = m22 * m33 - m23 * m32;
        float det = a0 * b5 - a1 * b4 + a2 * b3 + a3 * b2 - a4 * b1 + a5 * b0;

        // Only an exactly zero determinant, 0 or -0, counts as singular; a very small non-zero
        // determinant is still inverted and gives large entries.
        if (Math.abs(det) <= 0f) {
            store.m00 = store.m01 = store.m02 = store.m03 = 0;
            store.m10 = store.m11 = store.m12 = store.m13 = 0;
            store.m20 = store.m21 = store.m22 = store.m23 = 0;
            store.m30 = store.m31 = store.m32 = store.m33 = 0;
            return store;
        }

        // Adjugate entries from the minors, all held in locals before any write so store may be
        // this.
        float i00 = +m11 * b5 - m12 * b4 + m13 * b3;
        float i10 = -m10 * b5 + m12 * b2 - m13 * b1;
        float i20 = +m10 * b4 - m11 * b2 + m13 * b0;
        float i30 = -m10 * b3 + m11 * b1 - m12 * b0;
        float i01 = -m01 * b5 + m02 * b4 - m03 * b3;
        float i11 = +m00 * b5 - m02 * b2 + m03 * b1;
        float i21 = -m00 * b4 + m01 * b2 - m03 * b0;
        float i31 = +m00 * b3 - m01 * b1 + m02 * b0;
        float i02 = +m31 * a5 - m32 * a4 + m33 * a3;
        float i12 = -m30 * a5 + m32 * a2 - m33 * a1;
        float i22 = +m30 * a4 - m31 * a2 + m33 * a0;
        float i32 = -m30 * a3 + m31 * a1 - m32 * a0;
        float i03 = -m21 * a5 + m22 * a4 - m23 * a3;
        float i13 = +m20 * a5 - m22 * a2 + m23 * a1;
        float i23 = -m20 * a4 + m21 * a2 - m23 * a0;
        float i33 = +m20 * a3 - m21 * a1 + m22 * a0;

        // One division, then sixteen multiplications: inverse = adjugate / det.
        float inv = 1f / det;
        store.m00 = i00 * inv; store.m01 = i01 * inv; store.m02 = i02 * inv; store.m03 = i03 * inv;
        store.m10 = i10 * inv; store.m11 = i11 * inv; store.m12 = i12 * inv; store.m13 = i13 * inv;
        store.m20 = i20 * inv; store.m21 = i21 * inv; store.m22 = i22 * inv; store.m23 = i23 * inv;
        store.m30 = i30 * inv; store.m31 = i31 * inv; store.m32 = i32 * inv; store.m33 = i33 * inv;
        return store;
    }

    public Matrix4 invert() {
        return invert(new Matrix4());
    }

    public Matrix4 invertLocal() {
        return invert(this);
    }

    /**
     * Swaps the six pairs across the diagonal in place; for a pure rotation the transpose is also
     * its inverse.
     */
    public Matrix4 transposeLocal() {
        float t;
        t = m01; m01 = m10; m10 = t;
        t = m02; m02 = m20; m20 = t;
        t = m03; m03 = m30; m30 = t;
        t = m12; m12 = m21; m21 = t;
        t = m13; m13 = m31; m31 = t;
        t = m23; m23 = m32; m32 = t;
        return this;
    }

    /**
     * Exact field-by-field comparison, false for null; Object.equals is not overridden here, so
     * this is the value comparison.
     */
    public boolean equally(Matrix4 b) {
        return b != null && m00 == b.m00 && m01 == b.m01 && m02 == b.m02 && m03 == b.m03
                && m10 == b.m10 && m11 == b.m11 && m12 == b.m12 && m13 == b.m13
                && m20 == b.m20 && m21 == b.m21 && m22 == b.m22 && m23 == b.m23
                && m30 == b.m30 && m31 == b.m31 && m32 == b.m32 && m33 == b.m33;
    }

    @Override
    public Matrix4 clone() {
        // The copy constructor copies all sixteen floats, so the clone shares nothing with this.
        return new Matrix4(this);
    }

    @Override
    public String toString() {
        // One bracketed row per line, in m<row><column> order.
        return "[" + m00 + " " + m01 + " " + m02 + " " + m03 + "]\n"
                + "[" + m10 + " " + m11 + " " + m12 + " " + m13 + "]\n"
                + "[" + m20 + " " + m21 + " " + m22 + " " + m23 + "]\n"
                + "[" + m30 + " " + m31 + " " + m32 + " " + m33 + "]";
    }
}
