/*
 * Creates OpenGL array buffers through OGLES and wraps each in a VBO. Every createVBO overload
 * gets an id from VBIDController and glGenBuffers, binds the buffer to GL_ARRAY_BUFFER, lets the
 * VBO store its data, then binds 0 so later array-buffer calls leave it alone. One buffer built
 * from Mathf.getEmptyFB is cached for reuse.
 */
package com.valrerix.enginestable.Engines.Graphics.VOS;

import android.opengl.GLES20;

import com.valrerix.enginestable.Engines.Graphics.OGL.OGLES;
import com.valrerix.enginestable.Engines.Graphics.VAOS.VBO;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class VBOController {

    /**
     * Cached result of getEmptyVBO; null until its first call, then kept for the life of this
     * controller.
     */
    private VBO emptyVBO = null;

    public VBOController() {

    }

    /**
     * Returns null without any GL call when the buffer is null; all three overloads follow the
     * same bind, store, unbind order.
     */
    public VBO createVBO(VBIDController vbidController, NativeFloatBuffer nativeFloatBuffer) {
        if (nativeFloatBuffer != null) {
            int vboID = createVboID(vbidController);
            VBO vbo = new VBO(vboID);
            bindVBO(vbo);
            vbo.storeVertices(nativeFloatBuffer);
            unbindVAO();

            return vbo;
        } else {
            return null;
        }
    }

    public VBO createVBO(VBIDController vbidController, FloatBuffer nativeFloatBuffer) {
        if (nativeFloatBuffer != null) {
            int vboID = createVboID(vbidController);
            VBO vbo = new VBO(vboID);
            bindVBO(vbo);
            vbo.storeVertices(nativeFloatBuffer);
            unbindVAO();

            return vbo;
        } else {
            return null;
        }
    }

    public VBO createVBO(VBIDController vbidController, IntBuffer indexBuffer) {
        if (indexBuffer != null) {
            int vboID = createVboID(vbidController);
            VBO vbo = new VBO(vboID);
            bindVBO(vbo);
            vbo.storeVertices(indexBuffer);
            unbindVAO();

            return vbo;
        } else {
            return null;
        }
    }

    public VBO getEmptyVBO(VBIDController vbidController) {

        if (emptyVBO == null) {
            emptyVBO = createVBO(vbidController, Mathf.getEmptyFB());
        }

        return emptyVBO;
    }

    public void bindVBO(VBO vbo) {
        OGLES.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo.getVboID());
    }

    public void unbindVAO() {
        OGLES.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    /**
     * Puts the counter value in ids[0], passes the array to OGLES.glGenBuffers, and returns
     * whatever ids[0] holds after that call.
     */
    private int createVboID(VBIDController vbidController) {
        int[] ids = new int[1];
        ids[0] = vbidController.generateNewID();
        OGLES.glGenBuffers(1, ids, 0);

        return ids[0];
    }
}
