/*
 * Holds a rotation as a w, x, y, z quaternion and converts it to and from Euler angles, axis-angle
 * pairs, 3x3 and 4x4 rotation matrices, and the Quat4f and jME quaternion types; Euler angles are
 * read back in degrees. Many operations have one form that allocates a new result and one that
 * writes into this instance or an out argument. Vector rotation and parent-child composition go
 * through Android 16-float matrices held in per-instance ThreadLocal scratch buffers that those
 * methods share, so a buffer's content lasts only until the next call on the same thread. Look-at
 * methods build their result with jME's lookAt. readResolve rebuilds each deserialized instance
 * from its four components.
 */
package com.valrerix.enginestable.Engines.Engine.Quaternion;

import android.opengl.Matrix;

import com.bulletphysics.linearmath.Transform;
import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Engine.Vector.Matrix3f;
import com.valrerix.enginestable.Engines.Engine.Vector.Matrix4;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.MatrixUtils;
import com.valrerix.enginestable.Engines.Utils.NaNFixer;
import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;
import com.jme3.util.TempVars;

import java.io.Serializable;
import java.util.Locale;
import java.util.Objects;

import javax.vecmath.Quat4f;

public class Quaternion implements Serializable {

    /**
     * Per-thread scratch 4x4 matrix that receives the final product in rotateVector and rotChild.
     * ThreadLocal keeps callers on different threads from sharing a buffer, and transient keeps it
     * out of Java serialization.
     */
    private final transient ThreadLocal<float[]> childTL = new ThreadLocal<float[]>() {
        protected float[] initialValue() {
            return new float[16];
        }
    };

    /**
     * Holds the rotation matrix built from this quaternion before it is copied into the child
     * matrix.
     */
    private final transient ThreadLocal<float[]> parentTL = new ThreadLocal<float[]>() {
        protected float[] initialValue() {
            return new float[16];
        }
    };

    /**
     * Work array handed to MatrixUtils.rotate together with the parent matrix.
     */
    private final transient ThreadLocal<float[]> rotTL = new ThreadLocal<float[]>() {
        protected float[] initialValue() {
            return new float[16];
        }
    };

    /**
     * Work array used only by rotChild for the child rotation step.
     */
    private final transient ThreadLocal<float[]> childRotTL = new ThreadLocal<float[]>() {
        protected float[] initialValue() {
            return new float[16];
        }
    };

    /**
     * rotChild reads the rotation out of a bullet Transform into this Quat4f before copying it
     * into the output, so no objects are allocated per call.
     */
    private final transient ThreadLocal<Quat4f> tmpQuat4fTL = new ThreadLocal<Quat4f>() {
        protected Quat4f initialValue() {
            return new Quat4f();
        }
    };

    private final transient ThreadLocal<Transform> tmpTransformTL = new ThreadLocal<Transform>() {
        protected Transform initialValue() {
            return new Transform();
        }
    };

    /**
     * Axis-angle scratch for rotate(x, y, z). Reusing one instance for all three axes works
     * because mulLocal copies its argument's components before the next createFromAxisAngle
     * overwrites them.
     */
    private final transient ThreadLocal<Quaternion> tmpQuatRtTL = new ThreadLocal<Quaternion>() {
        protected Quaternion initialValue() {
            return new Quaternion();
        }
    };

    private final transient ThreadLocal<Quaternion> feQuatTL = new ThreadLocal<Quaternion>() {
        protected Quaternion initialValue() {
            return new Quaternion();
        }
    };

    /**
     * Per-thread jME quaternion that every lookTo method fills through lookAt before copying the
     * result into this.
     */
    private final transient ThreadLocal<com.jme3.math.Quaternion> ltl_tmpQuat = new ThreadLocal<com.jme3.math.Quaternion>() {
        protected com.jme3.math.Quaternion initialValue() {
            return new com.jme3.math.Quaternion();
        }
    };

    /**
     * Holds the up vector for the look-at methods, either fixed at (0, 1, 0) or copied from the
     * caller's up.
     */
    private final transient ThreadLocal<Vector3f> ltl_tmpVector1 = new ThreadLocal<Vector3f>() {
        protected Vector3f initialValue() {
            return new Vector3f();
        }
    };

    private final transient ThreadLocal<Vector3> ltl_tmpVector2 = new ThreadLocal<Vector3>() {
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };

    /**
     * Holds the normalized look direction for the look-at methods.
     */
    private final transient ThreadLocal<Vector3f> ltl_tmpVector3 = new ThreadLocal<Vector3f>() {
        protected Vector3f initialValue() {
            return new Vector3f();
        }
    };

    /**
     * Represents the identity quaternion rotation (0, 0, 0, 1).
     */
    private static Quaternion zeroQ = new Quaternion();
    @Expose
    public float w;
    @Expose
    public float x;
    @Expose
    public float y;
    @Expose
    public float z;

    /**
     * Lazily built wrapper returned by toJAVARuntime. Being transient, it is not written by Java
     * serialization, and a deserialized copy builds its own.
     */
    transient JAVARuntime.Quaternion run;
    float nonNaNW;
    float nonNaNX;
    float nonNaNY;
    float nonNaNZ;

    /**
     * Starts as the identity rotation (w = 1, x = y = z = 0), so a fresh instance leaves vectors
     * unchanged.
     */
    public Quaternion() {
        w = 1;
        x = 0;
        y = 0;
        z = 0;
    }

    public Quaternion(Quat4f quat4f){
        this.w = quat4f.w;
        this.x = quat4f.x;
        this.y = quat4f.y;
        this.z = quat4f.z;
    }

    public Quaternion(com.jme3.math.Quaternion quaternion){
        this.w = quaternion.getW();
        this.x = quaternion.getX();
        this.y = quaternion.getY();
        this.z = quaternion.getZ();
    }

    public Quaternion(Quaternion quaternion) {
        this.w = quaternion.getW();
        this.x = quaternion.getX();
        this.y = quaternion.getY();
        this.z = quaternion.getZ();
    }

    public Quaternion(float w, float x, float y, float z) {
        this.w = w;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Each double is narrowed to float, so precision beyond float is lost. normalize relies on
     * this overload when it divides by its double norm.
     */
    public Quaternion(double w, double x, double y, double z) {
        this.w = (float) w;
        this.x = (float) x;
        this.y = (float) y;
        this.z = (float) z;
    }

    /**
     * Three floats mean Euler angles passed to fromEuler, while four floats mean raw w, x, y, z
     * components. Swapping the overloads silently changes the meaning.
     */
    public Quaternion(float x, float y, float z) {
        this.fromEuler(x, y, z);
    }

    /**
     * Arrays are read in x, y, z, w order, unlike the (w, x, y, z) argument order of the
     * four-value constructors. A null element fails while auto-unboxing.
     */
    public Quaternion(Float[] quaterionValues) {
        x = quaterionValues[0];
        y = quaterionValues[1];
        z = quaterionValues[2];
        w = quaterionValues[3];
    }

    public Quaternion(float[] quaterionValues) {
        x = quaterionValues[0];
        y = quaterionValues[1];
        z = quaterionValues[2];
        w = quaterionValues[3];
    }


    /**
     * Delegates to QuaternionUtils.interpolate and returns its result; blendLocal uses the
     * overload that writes into this.
     */
    public Quaternion blend(Quaternion o, float amount) {
        return QuaternionUtils.interpolate(this, o, amount);
    }

    public void blendLocal(Quaternion o, float amount) {
        QuaternionUtils.interpolate(this, o, amount, this);
    }


    /**
     * Rotates into a newly allocated Vector3 with useZ set to true.
     */
    public Vector3 rotateVector(Vector3 vector) {
        return rotateVector(vector, true);
    }

    public Vector3 rotateVector(Vector3 vector, boolean useZ) {
        Vector3 output = new Vector3();
        rotateVector(vector, output, useZ);
        return output;
    }

    public Vector3 rotateVector(Vector3 inVector, Vector3 outVector) {

        rotateVector(inVector, outVector, true);

        return outVector;
    }

    /**
     * The rotation matrix of this quaternion is built in mvP and copied into mvC by multiplying
     * the identity by it. translateM then adds the matrix applied to (x, y, z) into elements 12 to
     * 14, so those three elements hold the rotated vector, provided the translation of the
     * rotation matrix starts at zero. useZ is forwarded unchanged to MatrixUtils.rotate. inVector
     * and outVector may be the same object because the input is read before the output is set.
     */
    public Vector3 rotateVector(Vector3 inVector, Vector3 outVector, boolean useZ) {

        float[] mvC = childTL.get();
        float[] mvP = parentTL.get();
        float[] rt = rotTL.get();

        Matrix.setIdentityM(mvP, 0);
        MatrixUtils.rotate(mvP, rt, this, useZ);

        Matrix.setIdentityM(mvC, 0);
        MatrixUtils.multiply(mvC, mvC, mvP);

        Matrix.translateM(mvC, 0, inVector.x, inVector.y, inVector.z);

        outVector.set(mvC[12], mvC[13], mvC[14]);

        return outVector;
    }


    /**
     * Same matrix path as the Vector3 version, taking raw components and always passing true for
     * useZ.
     */
    public Vector3 rotateVector(float inVectorX, float inVectorY, float inVectorZ, Vector3 outVector) {

        float[] mvC = childTL.get();
        float[] mvP = parentTL.get();
        float[] rt = rotTL.get();

        Matrix.setIdentityM(mvP, 0);
        MatrixUtils.rotate(mvP, rt, this, true);

        Matrix.setIdentityM(mvC, 0);
        MatrixUtils.multiply(mvC, mvC, mvP);

        Matrix.translateM(mvC, 0, inVectorX, inVectorY, inVectorZ);

        outVector.set(mvC[12], mvC[13], mvC[14]);

        return outVector;
    }

    public Vector3 rotateVector(float inVectorX, float inVectorY, float inVectorZ, Vector3 outVector, boolean useZ) {

        float[] mvC = childTL.get();
        float[] mvP = parentTL.get();
        float[] rt = rotTL.get();

        Matrix.setIdentityM(mvP, 0);
        MatrixUtils.rotate(mvP, rt, this, useZ);

        Matrix.setIdentityM(mvC, 0);
        MatrixUtils.multiply(mvC, mvC, mvP);

        Matrix.translateM(mvC, 0, inVectorX, inVectorY, inVectorZ);

        outVector.set(mvC[12], mvC[13], mvC[14]);

        return outVector;
    }


    /**
     * Composes a child rotation under this one as a parent. The parent matrix is copied into mvC
     * and the child's rotation is applied on top. bullet's Transform.setFromOpenGLMatrix then
     * reads the 16 floats in column-major order, and getRotation extracts the combined rotation
     * into outQuat. compRelation is forwarded to both MatrixUtils.rotate calls.
     */
    public void rotChild(Quaternion childQuat, Quaternion outQuat, boolean compRelation) {
        float[] mvC = childTL.get();
        float[] mvP = parentTL.get();
        float[] rt = rotTL.get();
        float[] rtc = childRotTL.get();
        Transform trf = tmpTransformTL.get();
        Quat4f quat4f = tmpQuat4fTL.get();

        Matrix.setIdentityM(mvP, 0);
        MatrixUtils.rotate(mvP, rt, this, compRelation);

        Matrix.setIdentityM(mvC, 0);
        MatrixUtils.multiply(mvC, mvC, mvP);

        MatrixUtils.rotate(mvC, rtc, childQuat, compRelation);

        trf.setFromOpenGLMatrix(mvC);
        trf.getRotation(quat4f);

        outQuat.set(quat4f);
    }

    /**
     * Replaces this with the product this * q. The components of both quaternions are copied into
     * finals first, because the fields are overwritten one by one; this lets q be this itself.
     * Example: with this as identity (w = 1, others 0), the four formulas reduce to q's own
     * components.
     */
    public void mulLocal(Quaternion q) {
        final float q1x = this.x, q1y = this.y, q1z = this.z, q1w = this.w;
        final float q2x = q.x, q2y = q.y, q2z = q.z, q2w = q.w;

        z = q1w * q2z + q1z * q2w + q1x * q2y - q1y * q2x;
        w = q1w * q2w - q1x * q2x - q1y * q2y - q1z * q2z;
        x = q1w * q2x + q1x * q2w + q1y * q2z - q1z * q2y;
        y = q1w * q2y + q1y * q2w + q1z * q2x - q1x * q2z;
    }

    /**
     * Same product as mulLocal(Quaternion) with the right operand given as raw w, x, y, z values.
     */
    public void mulLocal(float qw, float qx, float qy, float qz) {
        final float q1x = this.x, q1y = this.y, q1z = this.z, q1w = this.w;
        final float q2x = qx, q2y = qy, q2z = qz, q2w = qw;

        z = q1w * q2z + q1z * q2w + q1x * q2y - q1y * q2x;
        w = q1w * q2w - q1x * q2x - q1y * q2y - q1z * q2z;
        x = q1w * q2x + q1x * q2w + q1y * q2z - q1z * q2y;
        y = q1w * q2y + q1y * q2w + q1z * q2x - q1x * q2z;
    }

    /**
     * Euclidean length in double precision; norm() below returns the squared length as a float
     * instead.
     */
    public double getNorm() {
        return Math.sqrt(w * w + x * x + y * y + z * z);
    }

    /**
     * Below the threshold built from a fixed bit pattern, the length is treated as too small to
     * divide by, and an unchanged copy is returned. Otherwise each component is divided by the
     * double length and narrowed back to float. Example: (w = 2, x = y = z = 0) has length 2 and
     * becomes identity.
     */
    public Quaternion normalize() {
        double n = getNorm();
        if (n < Double.longBitsToDouble(4503599627370496L)) {
            return clone();
        }
        return new Quaternion(this.w / n, this.x / n, this.y / n, this.z / n);
    }

    /**
     * In-place form of normalize; a length below the same threshold leaves the components
     * untouched.
     */
    public void normalizeLocal() {
        double n = getNorm();
        if (n < Double.longBitsToDouble(4503599627370496L)) {
            return;
        }
        w /= n;
        x /= n;
        y /= n;
        z /= n;
    }


    /**
     * Applies the X, then Y, then Z axis-angle rotations, each multiplied onto the right of the
     * current value, and skips an axis whose angle is exactly zero. The result is renormalized
     * once at the end, so repeated calls do not accumulate length drift. The angles go through
     * createFromAxisAngle and so through Mathf.angleTo360Radian.
     */
    public void rotate(float x, float y, float z) {
        Quaternion temp = tmpQuatRtTL.get();
        if (x != 0) {
            mulLocal(createFromAxisAngle(1, 0, 0, x, temp));
        }
        if (y != 0) {
            mulLocal(createFromAxisAngle(0, 1, 0, y, temp));
        }
        if (z != 0) {
            mulLocal(createFromAxisAngle(0, 0, 1, z, temp));
        }
        this.normalizeLocal();
    }


    public Vector3 getEuler() {
        return getEuler(new Vector3());
    }

    /**
     * test is x*y + z*w compared with 0.499 times the squared length, so the check still works for
     * non-unit values. Past it the rotation sits at the pole of the Z angle: Z is pinned to plus
     * or minus half pi, X is forced to 0 and Y takes the whole remaining turn. The atan2 and asin
     * results are turned into degrees in [0, 360), as getEulerX, Y and Z give them.
     */
    public Vector3 getEuler(Vector3 out) {
        // The code fails fast here, before any component is written.
        Objects.requireNonNull(out, "out can't be null");

        // Computing with the squared length input instead of 1 keeps the asin argument 2 * test /
        // input correct for a quaternion that is not unit length.
        float x = this.x, y = this.y, z = this.z, w = this.w, sqx = x * x, sqy = y * y, sqz = z * z, sqw = w * w;
        float input = sqx + sqy + sqz + sqw; // if normalised is one, otherwise is correction factor
        float test = x * y + z * w;


        if (test > 0.499 * input) {
            out.y = FastMath.atan2(x, w) * 2;
            out.z = FastMath.HALF_PI;
            out.x = 0;
        } else if (test < -0.499 * input) {
            out.y = -2 * FastMath.atan2(x, w);
            out.z = -FastMath.HALF_PI;
            out.x = 0;
        } else {
            out.y = FastMath.atan2(2 * y * w - 2 * x * z, sqx - sqy - sqz + sqw);
            out.z = FastMath.asin(2 * test / input);
            out.x = FastMath.atan2(2 * this.x * this.w - 2 * this.y * this.z, -sqx + sqy - sqz + sqw);
        }
        // Converts all three radians values to degrees at once, then lifts negatives by one turn.
        // Example: asin giving -pi/6 becomes -30 and is stored as 330.
        out.mulLocal(FastMath.RAD_TO_DEG);
        if (out.x < 0)
            out.x += 360;
        if (out.y < 0)
            out.y += 360;
        if (out.z < 0)
            out.z += 360;
        return out;
    }

    /**
     * Runs the same test as getEuler but computes only X. In both pole branches X is 0, so the
     * result is 0 with no wrap. Elsewhere the atan2 result in degrees is lifted into [0, 360).
     */
    public float getEulerX() {
        float x = this.x, y = this.y, z = this.z, w = this.w, sqx = x * x, sqy = y * y, sqz = z * z, sqw = w * w;
        float input = sqx + sqy + sqz + sqw; // if normalised is one, otherwise is correction factor
        float test = x * y + z * w;

        float outX;

        if (test > 0.499 * input) {
            outX = (float) Math.toDegrees(0);
            if (outX < 0) outX += 360;
            return outX;
        } else if (test < -0.499 * input) {
            outX = (float) Math.toDegrees(0);
            if (outX < 0) outX += 360;
            return outX;
        } else {
            outX = (float) Math.toDegrees(FastMath.atan2(2 * this.x * this.w - 2 * this.y * this.z, -sqx + sqy - sqz + sqw));
            if (outX < 0) outX += 360;
            return outX;
        }
    }

    /**
     * The pole branches give twice atan2(x, w), with the sign flipped at the negative pole. For
     * example, at the positive pole with atan2(x, w) = -pi/8, the result is -45 degrees, returned
     * as 315.
     */
    public float getEulerY() {
        float x = this.x, y = this.y, z = this.z, w = this.w, sqx = x * x, sqy = y * y, sqz = z * z, sqw = w * w;
        float input = sqx + sqy + sqz + sqw; // if normalised is one, otherwise is correction factor
        float test = x * y + z * w;

        float outY;

        if (test > 0.499 * input) {
            outY = (float) Math.toDegrees(FastMath.atan2(x, w) * 2);
            if (outY < 0) outY += 360;
            return outY;
        } else if (test < -0.499 * input) {
            outY = (float) Math.toDegrees(-2 * FastMath.atan2(x, w));
            if (outY < 0) outY += 360;
            return outY;
        } else {
            outY = (float) Math.toDegrees(FastMath.atan2(2 * y * w - 2 * x * z, sqx - sqy - sqz + sqw));
            if (outY < 0) outY += 360;
            return outY;
        }
    }

    /**
     * At the poles Z is exactly 90 or, after wrapping -90, 270. Elsewhere it is asin of the
     * normalized test in degrees, wrapped the same way.
     */
    public float getEulerZ() {
        float x = this.x, y = this.y, z = this.z, w = this.w, sqx = x * x, sqy = y * y, sqz = z * z, sqw = w * w;
        float input = sqx + sqy + sqz + sqw; // if normalised is one, otherwise is correction factor
        float test = x * y + z * w;

        float outZ;

        if (test > 0.499 * input) {
            outZ = (float) Math.toDegrees(FastMath.HALF_PI);
            if (outZ < 0) outZ += 360;
            return outZ;
        } else if (test < -0.499 * input) {
            outZ = (float) Math.toDegrees(-FastMath.HALF_PI);
            if (outZ < 0) outZ += 360;
            return outZ;
        } else {
            outZ = (float) Math.toDegrees(FastMath.asin(2 * test / input));
            if (outZ < 0) outZ += 360;
            return outZ;
        }
    }


    /**
     * Reads the current Y and Z back through the getters and rebuilds the whole quaternion with
     * the new X. Those two angles come back in [0, 360), and near a pole X reads as 0, so the
     * other angles can change their representation after a set.
     */
    public void setEulerX(float x) {
        fromEuler(x, getEulerY(), getEulerZ());
    }

    public void setEulerY(float y) {
        fromEuler(getEulerX(), y, getEulerZ());
    }

    public void setEulerZ(float z) {
        fromEuler(getEulerX(), getEulerY(), z);
    }


    public void fromEuler(Vector3 euler) {
        fromEuler(euler.x, euler.y, euler.z);
    }

    /**
     * Each angle passes through Mathf.angleTo360Radian before being halved. Half of z feeds the
     * fSinPitch and fCosPitch pair, half of y the Yaw pair, and half of x the Roll pair, and the
     * four products combine them into the components. If all three converted angles are 0, every
     * sine is 0 and every cosine 1, giving the identity. The final normalizeLocal removes float
     * drift from the trig products.
     */
    public void fromEuler(float x, float y, float z) {


        float fPitch = Mathf.angleTo360Radian(x);
        float fYaw = Mathf.angleTo360Radian(y);
        float fRoll = Mathf.angleTo360Radian(z);

        float fSinPitch = FastMath.sin(fRoll * 0.5f);
        float fCosPitch = FastMath.cos(fRoll * 0.5f);
        float fSinYaw = FastMath.sin(fYaw * 0.5f);
        float fCosYaw = FastMath.cos(fYaw * 0.5f);
        float fSinRoll = FastMath.sin(fPitch * 0.5f);
        float fCosRoll = FastMath.cos(fPitch * 0.5f);
        float fCosPitchCosYaw = fCosPitch * fCosYaw;
        float fSinPitchSinYaw = fSinPitch * fSinYaw;
        float fCosPitchSinYaw = fCosPitch * fSinYaw;
        float fSinPitchCosYaw = fSinPitch * fCosYaw;
        this.x = fCosPitchCosYaw * fSinRoll + fSinPitchSinYaw * fCosRoll;
        this.y = fCosPitchSinYaw * fCosRoll + fSinPitchCosYaw * fSinRoll;
        this.z = fSinPitchCosYaw * fCosRoll - fCosPitchSinYaw * fSinRoll;
        this.w = fCosPitchCosYaw * fCosRoll - fSinPitchSinYaw * fSinRoll;
        normalizeLocal();
    }


    public void set(Quat4f quat4f) {
        this.w = quat4f.w;
        this.x = quat4f.x;
        this.y = quat4f.y;
        this.z = quat4f.z;
    }

    public void setIdentity() {
        this.w = 1;
        this.x = 0;
        this.y = 0;
        this.z = 0;
    }

    /**
     * Copies the scalar part and negates the vector part, producing the conjugate of quat4f. For a
     * unit quaternion this is the inverse rotation.
     */
    public void setInvertLeftHanded(Quat4f quat4f) {
        this.w = quat4f.w;
        this.x = -quat4f.x;
        this.y = -quat4f.y;
        this.z = -quat4f.z;
    }

    /**
     * A null argument leaves this unchanged instead of throwing.
     */
    public void set(Quaternion quaternion) {
        if (quaternion != null) {
            this.w = quaternion.getW();
            this.x = quaternion.getX();
            this.y = quaternion.getY();
            this.z = quaternion.getZ();
        }
    }

    /**
     * Same x, y, z, w array order as the array constructors.
     */
    public void set(Float[] quaterionValues) {
        x = quaterionValues[0];
        y = quaterionValues[1];
        z = quaterionValues[2];
        w = quaterionValues[3];
    }

    public void set(float[] quaterionValues) {
        x = quaterionValues[0];
        y = quaterionValues[1];
        z = quaterionValues[2];
        w = quaterionValues[3];
    }

    public void set(com.jme3.math.Quaternion quaternion) {
        this.w = quaternion.getW();
        this.x = quaternion.getX();
        this.y = quaternion.getY();
        this.z = quaternion.getZ();
    }

    public void set(float w, float x, float y, float z) {
        this.w = w;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Same effect as setIdentity.
     */
    public void fromIdentity() {
        this.w = 1;
        this.x = 0;
        this.y = 0;
        this.z = 0;
    }

    public Quat4f toQuat4f() {
        return toQuat4f(new Quat4f());
    }

    /**
     * Fills and returns the caller's Quat4f, so reusing one target avoids allocation; toQuat4f()
     * passes a new one.
     */
    public Quat4f toQuat4f(Quat4f quat4f) {
        quat4f.w = this.w;
        quat4f.x = this.x;
        quat4f.y = this.y;
        quat4f.z = this.z;
        return quat4f;
    }


    /**
     * jME's set takes x, y, z, w, so w is passed last here.
     */
    public com.jme3.math.Quaternion toQuaternionJME3() {
        com.jme3.math.Quaternion quaternion = new com.jme3.math.Quaternion();
        quaternion.set(this.x, this.y, this.z, this.w);
        return quaternion;
    }

    /**
     * Builds a new instance through the (w, x, y, z) constructor; only the four components carry
     * over, and the new instance gets its own scratch buffers and no cached run.
     */
    public Quaternion clone() {
        return new Quaternion(w, x, y, z);
    }


    /**
     * Comparison is delegated to QuaternionUtils.equals, as in the other equally overloads.
     */
    public boolean equally(Quaternion object) {
        return QuaternionUtils.equals(this, object);
    }

    public boolean equally(Quat4f quat4f) {
        return QuaternionUtils.equals(this, quat4f);
    }

    public boolean equally(float w, float x, float y, float z) {
        return QuaternionUtils.equals(this, w, x, y, z);
    }

    public boolean equally(float value) {
        return QuaternionUtils.equals(this, value);
    }


    /**
     * @return Rotation em X
     */
    public Quaternion isolateX() {
        // atan2(x, w) recovers the half angle of the X component, and (cos, sin, 0, 0) is a unit
        // quaternion turning by twice that angle about X. Example: for w = cos(a/2), x = sin(a/2),
        // y = z = 0, the result equals the input.
        float rotx = (float) Math.atan2(this.x, this.w);
        return new Quaternion(Mathf.cos(rotx), Mathf.sin(rotx), 0, 0);
    }

    /**
     * @return Rotation em Y
     */
    public Quaternion isolateY() {
        // Same construction as isolateX, using y and w for the Y axis.
        float roty = (float) Math.atan2(this.y, this.w);
        return new Quaternion(Mathf.cos(roty), 0, Mathf.sin(roty), 0);
    }

    /**
     * @return Rotation em Z
     */
    public Quaternion isolateZ() {
        // Same construction as isolateX, using z and w for the Z axis.
        float rotz = (float) Math.atan2(this.z, this.w);
        Quaternion f = new Quaternion(Mathf.cos(rotz), 0, 0, Mathf.sin(rotz));
        System.out.println(f.toString());
        return f;
    }

    public static Quaternion createFromEuler(float x, float y, float z) {
        Quaternion quaternion = new Quaternion();
        quaternion.fromEuler(x, y, z);
        return quaternion;
    }

    /**
     * Allocates the result; the five-argument overload writes into a given instance instead.
     */
    public static Quaternion createFromAxisAngle(float x, float y, float z, float angle) {
        return createFromAxisAngle(x, y, z, angle, new Quaternion());
    }


    /**
     * Each axis component must lie in [0, 1], so an axis with a negative component throws.
     */
    public static Quaternion createFromAxisAngle(float x, float y, float z, float angle, Quaternion out) {
        if (x < 0 || x > 1)
            throw new IllegalArgumentException("the x angle factor can't be < 0 or > 1, make sure the arguments are inside the 0 - 1 limits, otherwise the angle can be any degrees, could you be confusing this method with \"fromEuler\" or \"setFromEuler\"?");
        if (y < 0 || y > 1)
            throw new IllegalArgumentException("the y angle factor can't be < 0 or > 1, make sure the arguments are inside the 0 - 1 limits, otherwise the angle can be any degrees, could you be confusing this method with \"fromEuler\" or \"setFromEuler\"?");
        if (z < 0 || z > 1)
            throw new IllegalArgumentException("the z angle factor can't be < 0 or > 1, make sure the arguments are inside the 0 - 1 limits, otherwise the angle can be any degrees, could you be confusing this method with \"fromEuler\" or \"setFromEuler\"?");

        // The angle passes through Mathf.angleTo360Radian and is halved, because a quaternion
        // stores sin and cos of half the turn.
        double angleH = Mathf.angleTo360Radian(angle) / 2.0;
        float sin = (float) Math.sin(angleH);
        float cos = (float) Math.cos(angleH);
        out.x = x * sin;
        out.y = y * sin;
        out.z = z * sin;
        out.w = cos;

        // With a unit axis the norm is already 1. Otherwise normalizing scales w as well, so the
        // turn angle differs from the one passed. Example: axis (1, 1, 0) gives x = y = sin(h) and
        // w = cos(h) before normalizing.
        out.normalizeLocal();

        return out;
    }

    /**
     * Resets and returns the single static instance shared by all callers. A caller that modifies
     * the returned object changes what every other holder sees until the next zero() or identity()
     * call.
     */
    public static Quaternion zero() {
        zeroQ.setIdentity();
        return zeroQ;
    }

    /**
     * Returns a zero Quaternion (0, 0, 0, 1).
     * This method has the same effect as the zero() method
     */
    public static Quaternion identity() {
        zeroQ.setIdentity();
        return zeroQ;
    }


    /**
     * Each static lookTo allocates its result unless an out argument is given, and delegates to
     * the matching lookToLocal.
     */
    public static Quaternion lookTo(Vector3 target) {
        Quaternion quaternion = new Quaternion();
        quaternion.lookToLocal(target);
        return quaternion;
    }

    public static Quaternion lookTo(Vector3 origin, Vector3 target) {
        Quaternion quaternion = new Quaternion();
        quaternion.lookToLocal(origin, target);
        return quaternion;
    }

    public static Quaternion lookTo(Vector3 origin, Vector3 target, Quaternion out) {
        out.lookToLocal(origin, target);
        return out;
    }

    /**
     * The target is treated as a direction, not a point. It is normalized into scratch and passed
     * to jME lookAt with world up (0, 1, 0), which builds a rotation whose Z axis points along
     * that direction.
     */
    public void lookToLocal(Vector3 target) {
        com.jme3.math.Quaternion temp = ltl_tmpQuat.get();
        Vector3f up = ltl_tmpVector1.get();
        Vector3f targetRef = ltl_tmpVector3.get();

        up.set(0, 1, 0);

        targetRef.set(target.x, target.y, target.z);
        targetRef.normalizeLocal();

        temp.lookAt(targetRef, up);

        this.set(temp);
    }

    /**
     * Same as lookToLocal(target) with a caller-supplied up vector copied into scratch.
     */
    public void lookToLocalUp(Vector3 target, Vector3 up) {
        com.jme3.math.Quaternion temp = ltl_tmpQuat.get();
        Vector3f up_ = ltl_tmpVector1.get();
        Vector3f targetRef = ltl_tmpVector3.get();

        up_.set(up.x, up.y, up.z);

        targetRef.set(target.x, target.y, target.z);
        targetRef.normalizeLocal();

        temp.lookAt(targetRef, up_);

        this.set(temp);
    }

    /**
     * The direction runs from point a to point b; b minus a is normalized before lookAt.
     */
    public void lookToLocal(Vector3 a, Vector3 b) {
        com.jme3.math.Quaternion temp = ltl_tmpQuat.get();
        Vector3f up = ltl_tmpVector1.get();
        Vector3f target = ltl_tmpVector3.get();

        up.set(0, 1, 0);

        target.set(b.x - a.x, b.y - a.y, b.z - a.z);
        target.normalizeLocal();

        temp.loadIdentity();

        temp.lookAt(target, up);

        this.set(temp);
    }

    /**
     * Zeroing the Y difference keeps the direction horizontal, so the result only turns about the
     * vertical axis. Example: a = (0, 5, 0) and b = (3, 9, 4) give direction (0.6, 0, 0.8).
     */
    public void lookToLocalIgnoreY(Vector3 a, Vector3 b) {
        com.jme3.math.Quaternion temp = ltl_tmpQuat.get();
        Vector3f up = ltl_tmpVector1.get();
        Vector3f target = ltl_tmpVector3.get();

        up.set(0, 1, 0);

        target.set(b.x - a.x, 0, b.z - a.z);
        target.normalizeLocal();

        temp.loadIdentity();

        temp.lookAt(target, up);

        this.set(temp);
    }

    /**
     * Same as lookToLocal(a, b) with the target point given as separate coordinates.
     */
    public void lookToLocal(Vector3 a, float x, float y, float z) {
        com.jme3.math.Quaternion temp = ltl_tmpQuat.get();
        Vector3f up = ltl_tmpVector1.get();
        Vector3f target = ltl_tmpVector3.get();

        up.set(0, 1, 0);

        target.set(x - a.x, y - a.y, z - a.z);
        target.normalizeLocal();

        temp.loadIdentity();

        temp.lookAt(target, up);

        this.set(temp);
    }

    /**
     * Point-to-point form with a caller-supplied up vector.
     */
    public void lookToLocal(Vector3 a, Vector3 b, Vector3 up) {
        com.jme3.math.Quaternion temp = ltl_tmpQuat.get();
        Vector3f up_ = ltl_tmpVector1.get();
        Vector3f target = ltl_tmpVector3.get();

        up_.set(up.x, up.y, up.z);

        target.set(b.x - a.x, b.y - a.y, b.z - a.z);
        target.normalizeLocal();

        temp.loadIdentity();

        temp.lookAt(target, up_);

        this.set(temp);
    }

    public void lookToLocal(Vector3 a, float x, float y, float z, Vector3 up) {
        com.jme3.math.Quaternion temp = ltl_tmpQuat.get();
        Vector3f up_ = ltl_tmpVector1.get();
        Vector3f target = ltl_tmpVector3.get();

        up_.set(up.x, up.y, up.z);

        target.set(x - a.x, y - a.y, z - a.z);
        target.normalizeLocal();

        temp.loadIdentity();

        temp.lookAt(target, up_);

        this.set(temp);
    }


    /**
     * Exactly equal components return at once, before the dot product. If the dot product is
     * negative, q's own fields are negated in place, so the caller's q holds the opposite sign
     * afterwards; it still describes the same rotation. Example: alpha 0 leaves this unchanged,
     * since scale0 is 1 and scale1 is 0 in both branches. When 1 - dot is at most 0.1, the plain
     * linear weights are used and the result is not renormalized.
     */
    public Quaternion slerpLocal(Quaternion q, float alpha) {
        if (this.x == q.x && this.y == q.y && this.z == q.z && this.w == q.w) {
            this.set(q);
            return this;
        }

        float result = (this.x * q.x) + (this.y * q.y) + (this.z * q.z)
                + (this.w * q.w);

        if (result < 0.0f) {
            // Negate the second quaternion and the result of the dot product
            q.x = -q.x;
            q.y = -q.y;
            q.z = -q.z;
            q.w = -q.w;
            result = -result;
        }

        // Set the first and second scale for the interpolation
        float scale0 = 1 - alpha;
        float scale1 = alpha;

        // Check if the angle between the 2 quaternions was big enough to
        // warrant such calculations
        if ((1 - result) > 0.1f) {// Get the angle between the 2 quaternions,
            // and then store the sin() of that angle
            float theta = FastMath.acos(result);
            float invSinTheta = 1f / FastMath.sin(theta);

            // Calculate the scale for q1 and q2, according to the angle and
            // it's sine value
            scale0 = FastMath.sin((1 - alpha) * theta) * invSinTheta;
            scale1 = FastMath.sin((alpha * theta)) * invSinTheta;
        }

        // Calculate the x, y, z and w values for the quaternion by using a
        // special form of linear interpolation for quaternions.
        this.x = (scale0 * this.x) + (scale1 * q.x);
        this.y = (scale0 * this.y) + (scale1 * q.y);
        this.z = (scale0 * this.z) + (scale1 * q.z);
        this.w = (scale0 * this.w) + (scale1 * q.w);

        // Return the interpolated quaternion
        return this;

    }

    /**
     * Same algorithm as slerpLocal(q, alpha), reading both ends from q1 and q2 and writing into
     * this. A negative dot product negates q2's fields in place.
     */
    public Quaternion slerpLocal(Quaternion q1, Quaternion q2, float alpha) {
        if (q1.x == q2.x && q1.y == q2.y && q1.z == q2.z && q1.w == q2.w) {
            this.set(q1);
            return this;
        }

        float result = (q1.x * q2.x) + (q1.y * q2.y) + (q1.z * q2.z)
                + (q1.w * q2.w);

        if (result < 0.0f) {
            // Negate the second quaternion and the result of the dot product
            q2.x = -q2.x;
            q2.y = -q2.y;
            q2.z = -q2.z;
            q2.w = -q2.w;
            result = -result;
        }

        // Set the first and second scale for the interpolation
        float scale0 = 1 - alpha;
        float scale1 = alpha;

        // Check if the angle between the 2 quaternions was big enough to
        // warrant such calculations
        if ((1 - result) > 0.1f) {// Get the angle between the 2 quaternions,
            // and then store the sin() of that angle
            float theta = FastMath.acos(result);
            float invSinTheta = 1f / FastMath.sin(theta);

            // Calculate the scale for q1 and q2, according to the angle and
            // it's sine value
            scale0 = FastMath.sin((1 - alpha) * theta) * invSinTheta;
            scale1 = FastMath.sin((alpha * theta)) * invSinTheta;
        }

        // Calculate the x, y, z and w values for the quaternion by using a
        // special form of linear interpolation for quaternions.
        this.x = (scale0 * q1.x) + (scale1 * q2.x);
        this.y = (scale0 * q1.y) + (scale1 * q2.y);
        this.z = (scale0 * q1.z) + (scale1 * q2.z);
        this.w = (scale0 * q1.w) + (scale1 * q2.w);

        // Return the interpolated quaternion
        return this;
    }

    /**
     * Returns a new quaternion and never modifies q1. q2 is negated in place when the dot product
     * is negative, exactly as in the local forms.
     */
    public static Quaternion slerp(Quaternion q1, Quaternion q2, float alpha) {
        if (q1.x == q2.x && q1.y == q2.y && q1.z == q2.z && q1.w == q2.w)
            return new Quaternion(q1);

        float result = (q1.x * q2.x) + (q1.y * q2.y) + (q1.z * q2.z)
                + (q1.w * q2.w);

        if (result < 0.0f) {
            // Negate the second quaternion and the result of the dot product
            q2.x = -q2.x;
            q2.y = -q2.y;
            q2.z = -q2.z;
            q2.w = -q2.w;
            result = -result;
        }

        // Set the first and second scale for the interpolation
        float scale0 = 1 - alpha;
        float scale1 = alpha;

        // Check if the angle between the 2 quaternions was big enough to
        // warrant such calculations
        if ((1 - result) > 0.1f) {// Get the angle between the 2 quaternions,
            // and then store the sin() of that angle
            float theta = FastMath.acos(result);
            float invSinTheta = 1f / FastMath.sin(theta);

            // Calculate the scale for q1 and q2, according to the angle and
            // it's sine value
            scale0 = FastMath.sin((1 - alpha) * theta) * invSinTheta;
            scale1 = FastMath.sin((alpha * theta)) * invSinTheta;
        }

        // Calculate the x, y, z and w values for the quaternion by using a
        // special form of linear interpolation for quaternions.
        Quaternion out = new Quaternion();
        out.x = (scale0 * q1.x) + (scale1 * q2.x);
        out.y = (scale0 * q1.y) + (scale1 * q2.y);
        out.z = (scale0 * q1.z) + (scale1 * q2.z);
        out.w = (scale0 * q1.w) + (scale1 * q2.w);

        // Return the interpolated quaternion
        return out;
    }


    /**
     * Squared length without a square root; the matrix conversions use it to scale by 2 / norm.
     */
    public float norm() {
        return w * w + x * x + y * y + z * z;
    }

    /**
     * Passes each component through NaNFixer.fix and stores the result back.
     */
    public void fixNan() {

        this.x = NaNFixer.fix(this.x);
        this.y = NaNFixer.fix(this.y);
        this.z = NaNFixer.fix(this.z);
        this.w = NaNFixer.fix(this.w);
    }

    public float getW() {
        return w;
    }

    public void setW(float w) {
        this.w = w;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getZ() {
        return z;
    }

    public void setZ(float z) {
        this.z = z;
    }


    public Quaternion fromRotationMatrix(Matrix3f matrix) {
        return fromRotationMatrix(matrix.m00, matrix.m01, matrix.m02, matrix.m10, matrix.m11, matrix.m12, matrix.m20, matrix.m21, matrix.m22);
    }

    /**
     * Each column is rescaled to unit length unless its squared length is exactly 0 or 1. Example:
     * the identity matrix has trace 3, so root = 2, w = 1, root becomes 0.25, and x = y = z = 0.
     */
    public Quaternion fromRotationMatrix(float m00, float m01, float m02, float m10, float m11, float m12, float m20, float m21, float m22) {
        // *NOTE*:  The matrix is assumed to be in column vector format!!!

        // Make sure every axis of the matrix has unit length
        float len0 = m00 * m00 + m10 * m10 + m20 * m20;
        if ((len0 != 1) && (len0 != 0)) {
            len0 = 1f / FastMath.sqrt(len0);
            m00 *= len0;
            m10 *= len0;
            m20 *= len0;
        }
        float len1 = m01 * m01 + m11 * m11 + m21 * m21;
        if ((len1 != 1) && (len1 != 0)) {
            len1 = 1f / FastMath.sqrt(len1);
            m01 *= len1;
            m11 *= len1;
            m21 *= len1;
        }
        float len2 = m02 * m02 + m12 * m12 + m22 * m22;
        if ((len2 != 1) && (len2 != 0)) {
            len2 = 1f / FastMath.sqrt(len2);
            m02 *= len2;
            m12 *= len2;
            m22 *= len2;
        }

        float trace = m00 + m11 + m22;

        // A trace of at least 0 keeps the square root away from zero, so dividing by 4w is well
        // defined.
        if (trace >= 0) {
            float root = FastMath.sqrt(trace + 1.0f); // 2w
            w = root * 0.5f;
            root = 0.5f / root; // 1/(4w)
            x = (m21 - m12) * root;
            y = (m02 - m20) * root;
            z = (m10 - m01) * root;
        } else {
            // |w| <= 1/2
            int next;

            // The largest diagonal entry picks which component to solve first, so its square root
            // argument is the largest of the three. Example: a 180 degree turn about X has
            // diagonal (1, -1, -1) and trace -1, so next = 0, r = 2, x = 1, and y, z and w come
            // out 0.
            if (m00 > m11) {
                if (m00 > m22) next = 0;
                else next = 2;
            } else if (m11 > m22) next = 1;
            else next = 2;

            switch (next) {
                case 0:
                    float r = FastMath.sqrt(1.0f + m00 - m11 - m22);
                    x = r * .5f;
                    r = .5f / r;
                    y = (m10 + m01) * r;
                    z = (m02 + m20) * r;
                    w = (m21 - m12) * r;
                    break;

                case 1:
                    r = FastMath.sqrt(1.0f + m11 - m00 - m22);
                    y = r * .5f;
                    r = .5f / r;
                    x = (m10 + m01) * r;
                    z = (m21 + m12) * r;
                    w = (m02 - m20) * r;
                    break;

                default:
                    r = FastMath.sqrt(1.0f + m22 - m00 - m11);
                    z = r * .5f;
                    r = .5f / r;
                    x = (m02 + m20) * r;
                    y = (m21 + m12) * r;
                    w = (m10 - m01) * r;
                    break;
            }
        }

        return this;
    }


    /**
     * Because s is 2 / norm, a non-unit quaternion still yields a pure rotation. A zero quaternion
     * gives s = 0, so every product is 0 and the matrix becomes the identity.
     */
    public Matrix3f toRotationMatrix(Matrix3f matrix) {

        float norm = this.norm();

        // we explicitly test norm against one here, saving a division
        // at the cost of a test and branch.  Is it worth it?
        float s = (norm == 1f) ? 2f : (norm > 0f) ? 2f / norm : 0;

        // compute xs/ys/zs first to save 6 multiplications, since xs/ys/zs
        // will be used 2-4 times each.
        float xs = x * s;
        float ys = y * s;
        float zs = z * s;
        float xx = x * xs;
        float xy = x * ys;
        float xz = x * zs;
        float xw = w * xs;
        float yy = y * ys;
        float yz = y * zs;
        float yw = w * ys;
        float zz = z * zs;
        float zw = w * zs;

        // using s=2/norm (instead of 1/norm) saves 9 multiplications by 2 here
        matrix.m00 = 1 - (yy + zz);
        matrix.m01 = (xy - zw);
        matrix.m02 = (xz + yw);
        matrix.m10 = (xy + zw);
        matrix.m11 = 1 - (xx + zz);
        matrix.m12 = (yz - xw);
        matrix.m20 = (xz - yw);
        matrix.m21 = (yz + xw);
        matrix.m22 = 1 - (xx + yy);
        return matrix;

    }


    /**
     * The existing scale is read into a jME TempVars vector and reset to 1 while the rotation
     * entries are written, then restored with setScale. This keeps the rotation and the scale
     * separate in the result. Every TempVars.get must be paired with release, so an early return
     * added here must still release.
     */
    public Matrix4 toRotationMatrix(Matrix4 matrix) {
        TempVars vars = TempVars.get();
        Vector3f vect1 = vars.vect1;

        matrix.toScaleVector(vect1);

        matrix.setScale(1, 1, 1);

        float norm = this.norm();

        // we explicitly test norm against one here, saving a division
        // at the cost of a test and branch.  Is it worth it?
        float s = (norm == 1f) ? 2f : (norm > 0f) ? 2f / norm : 0;

        // compute xs/ys/zs first to save 6 multiplications, since xs/ys/zs
        // will be used 2-4 times each.
        float xs = x * s;
        float ys = y * s;
        float zs = z * s;
        float xx = x * xs;
        float xy = x * ys;
        float xz = x * zs;
        float xw = w * xs;
        float yy = y * ys;
        float yz = y * zs;
        float yw = w * ys;
        float zz = z * zs;
        float zw = w * zs;

        // using s=2/norm (instead of 1/norm) saves 9 multiplications by 2 here
        matrix.m00 = 1 - (yy + zz);
        matrix.m01 = (xy - zw);
        matrix.m02 = (xz + yw);
        matrix.m10 = (xy + zw);
        matrix.m11 = 1 - (xx + zz);
        matrix.m12 = (yz - xw);
        matrix.m20 = (xz - yw);
        matrix.m21 = (yz + xw);
        matrix.m22 = 1 - (xx + yy);

        matrix.setScale(vect1);

        vars.release();
        return matrix;
    }


    /**
     * Writes only the nine rotation entries with the same formulas; every other entry of matrix,
     * and any scale, is left as it was.
     */
    public Matrix4 toTransformMatrix(Matrix4 matrix) {

        float norm = this.norm();

        // we explicitly test norm against one here, saving a division
        // at the cost of a test and branch.  Is it worth it?
        float s = (norm == 1f) ? 2f : (norm > 0f) ? 2f / norm : 0;

        // compute xs/ys/zs first to save 6 multiplications, since xs/ys/zs
        // will be used 2-4 times each.
        float xs = x * s;
        float ys = y * s;
        float zs = z * s;
        float xx = x * xs;
        float xy = x * ys;
        float xz = x * zs;
        float xw = w * xs;
        float yy = y * ys;
        float yz = y * zs;
        float yw = w * ys;
        float zz = z * zs;
        float zw = w * zs;

        // using s=2/norm (instead of 1/norm) saves 9 multiplications by 2 here
        matrix.m00 = 1 - (yy + zz);
        matrix.m01 = (xy - zw);
        matrix.m02 = (xz + yw);
        matrix.m10 = (xy + zw);
        matrix.m11 = 1 - (xx + zz);
        matrix.m12 = (yz - xw);
        matrix.m20 = (xz - yw);
        matrix.m21 = (yz + xw);
        matrix.m22 = 1 - (xx + yy);
        return matrix;
    }


    /**
     * A zero vector part means no rotation. The angle is 0 and the axis, if requested, is set to
     * (1, 0, 0) so it is never a zero vector.
     */
    public float toAngleAxis(Vector3f axisOut) {
        float sqrLength = x * x + y * y + z * z;
        float angle;

        if (sqrLength == 0.0f) {
            angle = 0.0f;
            if (axisOut != null) {
                axisOut.x = 1.0f;
                axisOut.y = 0.0f;
                axisOut.z = 0.0f;
            }
        } else {
            // 2 * acos(w) gives the turn in radians and assumes a unit quaternion. Example: w =
            // cos(pi/4) and x = sin(pi/4) give pi/2 about (1, 0, 0). A null axisOut just skips
            // writing the axis.
            angle = 2.0f * FastMath.acos(w);
            if (axisOut != null) {
                float invLength = (1.0f / FastMath.sqrt(sqrLength));
                axisOut.x = x * invLength;
                axisOut.y = y * invLength;
                axisOut.z = z * invLength;
            }
        }
        return angle;
    }

    /**
     * Same computation as the Vector3f overload, writing into the engine's Vector3.
     */
    public float toAngleAxis(Vector3 axisOut) {
        float sqrLength = x * x + y * y + z * z;
        float angle;

        if (sqrLength == 0.0f) {
            angle = 0.0f;
            if (axisOut != null) {
                axisOut.x = 1.0f;
                axisOut.y = 0.0f;
                axisOut.z = 0.0f;
            }
        } else {
            angle = 2.0f * FastMath.acos(w);
            if (axisOut != null) {
                float invLength = (1.0f / FastMath.sqrt(sqrLength));
                axisOut.x = x * invLength;
                axisOut.y = y * invLength;
                axisOut.z = z * invLength;
            }
        }
        return angle;
    }


    /**
     * Prints in x, y, z, w order, while toString(int) prints w, x, y, z.
     */
    public String toString() {
        return "( " + x + " , " + y + " , " + z + ", " + w + " )";
    }

    /**
     * numberCasas becomes the precision of a %f pattern, so 2 yields "%.2f". Locale.US fixes the
     * decimal separator as a dot whatever the device locale.
     */
    public String toString(int numberCasas) {
        return "( " + String.format(Locale.US, "%." + numberCasas + "f", w) + " , " + String.format(Locale.US, "%." + numberCasas + "f", x) + " , " + String.format(Locale.US, "%." + numberCasas + "f", y) + " , " + String.format(Locale.US, "%." + numberCasas + "f", z) + " )";
    }

    /**
     * The wrapper is created on first use and the same object is returned on every later call from
     * this instance.
     */
    public JAVARuntime.Quaternion toJAVARuntime() {
        if (run == null) {
            run = new JAVARuntime.Quaternion(this);
        }
        return run;
    }

    /**
     * Java deserialization does not run field initializers, so the transient final ThreadLocal
     * fields would be null. Returning an instance built by the constructor gives the caller
     * working scratch buffers.
     */
    private Object readResolve() {
        return new Quaternion(w, x, y, z);
    }
}
