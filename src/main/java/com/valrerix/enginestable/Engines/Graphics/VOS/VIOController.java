/*
 * Creates index buffers: each createVIO gets an id, binds the VIO to GL_ELEMENT_ARRAY_BUFFER, has
 * it store dataLength indices from the given buffer, then binds 0. The buffer is passed on as
 * given, with no null test here.
 */
package com.valrerix.enginestable.Engines.Graphics.VOS;

import android.opengl.GLES20;

import com.valrerix.enginestable.Engines.Graphics.OGL.OGLES;
import com.valrerix.enginestable.Engines.Graphics.VAOS.VIO;
import com.valrerix.enginestable.Engines.Native.Base.NativeIntBuffer;

import java.nio.IntBuffer;

public class VIOController {

    public VIOController() {

    }

    public VIO createVIO(VBIDController vbidController, NativeIntBuffer nativeIntBuffer, int dataLength) {
        int vioID = createVioID(vbidController);
        VIO vio = new VIO(vioID);
        bindVIO(vio);
        // Runs while this buffer is bound and before the unbind, so the indices go to this VIO.
        vio.storeIndices(nativeIntBuffer, dataLength);
        unbindVIO();

        return vio;
    }

    public VIO createVIO(VBIDController vbidController, IntBuffer nativeIntBuffer, int dataLength) {
        int vioID = createVioID(vbidController);
        VIO vio = new VIO(vioID);
        bindVIO(vio);
        vio.storeIndices(nativeIntBuffer, dataLength);
        unbindVIO();

        return vio;
    }

    public void bindVIO(VIO vio) {
        OGLES.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, vio.getVioID());
    }

    public void unbindVIO() {
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    }

    /**
     * Same id steps as the vertex controller: the counter value goes into ids[0], then
     * OGLES.glGenBuffers runs on that array.
     */
    private int createVioID(VBIDController vbidController) {
        int[] ids = new int[1];
        ids[0] = vbidController.generateNewID();
        OGLES.glGenBuffers(1, ids, 0);

        return ids[0];
    }
}
