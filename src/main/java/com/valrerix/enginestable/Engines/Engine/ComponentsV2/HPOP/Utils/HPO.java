/*
 * Holds the position, rotation, scale and static flag of a single object and builds its 4x4 model
 * matrix from them, using Android's Matrix plus MatrixUtils. A static object builds its matrix
 * once and then reuses the cached matrix until invalidateCache is called; a non-static one
 * rebuilds it on every call. The Expose-annotated fields are the ones Gson writes. The matrix
 * cache and lastFrameDistance are transient, so they are not saved. toJAVARuntime lazily creates
 * one wrapper object and returns that same wrapper on every later call.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.HPOP.Utils;

import android.opengl.Matrix;
import android.os.Build;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.MatrixUtils;

import java.io.Serializable;

public class HPO implements Serializable {
    /**
     * Transient, so it is not saved. Both getMatrix methods recreate it when it is null.
     */
    private transient float[] ModelMatrix = new float[16];
    /**
     * Setting this to false forces the next getMatrix call to rebuild the matrix.
     */
    private transient boolean matrixCalulated = false;
    JAVARuntime.HPO run;
    @Expose
    private Vector3 position;
    @Expose
    private Quaternion rotation;
    @Expose
    private Vector3 scale;
    /**
     * Only stored and returned here. It takes no part in the matrix math.
     */
    private transient float lastFrameDistance;

    /**
     * When true, changes to position, rotation or scale have no effect on the matrix until
     * invalidateCache is called.
     */
    @Expose
    private boolean Static;

    public HPO() {
        this.position = new Vector3();
        this.rotation = new Quaternion();
        this.scale = new Vector3(1);
        this.Static = true;
    }

    /**
     * Stores the caller's objects themselves, not copies, so changing them later changes this HPO
     * too.
     */
    public HPO(Vector3 position, Quaternion rotation, Vector3 scale, boolean Static) {
        this.position = position;
        this.rotation = rotation;
        this.scale = scale;
        this.Static = Static;
    }

    public HPO(Vector3 position, Quaternion rotation, boolean Static) {
        this.position = position;
        this.rotation = rotation;
        this.scale = new Vector3(1);
        this.Static = Static;
    }

    /**
     * For example, with Static true and the cache already built this returns false and the cache
     * is used; with Static false it is always true.
     */
    private boolean willCalculateMatrix() {
        return (!Static) || (!matrixCalulated);
    }

    /**
     * Returns the model matrix. It is recalculated only when Static is false or the cache was invalidated,
     * otherwise the cached matrix is returned.
     */
    public float[] getMatrix() {
        // Returns the internal cached array itself, so writing into the result changes the cache.
        // Use getMatrix(float[]) to get a copy instead.
        if (willCalculateMatrix()) {
            float[] scratch = new float[16];
            if (ModelMatrix == null) {
                ModelMatrix = new float[16];
            }

            // scratch is passed to MatrixUtils.rotate. Below API 23 (M) it is set to identity
            // first.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Matrix.setIdentityM(scratch, 0);
            }

            // The matrix is built from identity by applying the translation, then the rotation,
            // then the scale, in that order.
            Matrix.setIdentityM(ModelMatrix, 0);
            Matrix.translateM(ModelMatrix, 0, position.x, position.y, position.z);
            MatrixUtils.rotate(ModelMatrix, scratch, rotation);
            MatrixUtils.scale(ModelMatrix, scale);

            matrixCalulated = true;
        }

        return ModelMatrix;
    }

    /**
     * Uses the rotation only, with no translation or scale. It fills a fresh array on every call
     * and never uses the cache.
     */
    public float[] getNormalMatrix() {
        float[] scaleReferece = new float[16];
        float[] modelMatrix = new float[16];

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Matrix.setIdentityM(scaleReferece, 0);
        }

        Matrix.setIdentityM(modelMatrix, 0);
        MatrixUtils.rotate(modelMatrix, scaleReferece, rotation);

        return modelMatrix;
    }

    /**
     * Copies the model matrix into outMatrix. It is recalculated only when Static is false or the cache was invalidated,
     * otherwise the cached matrix is copied.
     */
    public void getMatrix(float[] outMatrix) {
        // Same build as getMatrix(). outMatrix must hold at least 16 floats, or arraycopy throws.
        if (willCalculateMatrix()) {
            float[] scaleReferece = new float[16];
            if (ModelMatrix == null) {
                ModelMatrix = new float[16];
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Matrix.setIdentityM(scaleReferece, 0);
            }

            Matrix.setIdentityM(ModelMatrix, 0);
            Matrix.translateM(ModelMatrix, 0, position.x, position.y, position.z);
            MatrixUtils.rotate(ModelMatrix, scaleReferece, rotation);
            MatrixUtils.scale(ModelMatrix, scale);
            matrixCalulated = true;
        }
        System.arraycopy(ModelMatrix, 0, outMatrix, 0, ModelMatrix.length); //Return copy
    }

    /**
     * The getters return the live objects. If you change one on a static HPO, call invalidateCache
     * afterwards.
     */
    public Vector3 getPosition() {
        return position;
    }

    /**
     * The setters replace the reference but leave the cache alone, so a static HPO keeps its old
     * matrix until invalidateCache is called.
     */
    public void setPosition(Vector3 position) {
        this.position = position;
    }

    public Quaternion getRotation() {
        return rotation;
    }

    public void setRotation(Quaternion rotation) {
        this.rotation = rotation;
    }

    public Vector3 getScale() {
        return scale;
    }

    public void setScale(Vector3 scale) {
        this.scale = scale;
    }

    public boolean isStatic() {
        return Static;
    }

    public void setStatic(boolean aStatic) {
        Static = aStatic;
    }

    public float getLastFrameDistance() {
        return lastFrameDistance;
    }

    public void setLastFrameDistance(float lastFrameDistance) {
        this.lastFrameDistance = lastFrameDistance;
    }

    public void invalidateCache() {
        matrixCalulated = false;
    }

    public JAVARuntime.HPO toJAVARuntime() {
        if (run == null) {
            run = new JAVARuntime.HPO(this);
        }
        return run;
    }
}
