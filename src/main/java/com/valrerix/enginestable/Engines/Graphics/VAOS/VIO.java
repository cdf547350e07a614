/*
 * Wraps one GL buffer name and uploads index data into whatever buffer is bound to
 * GL_ELEMENT_ARRAY_BUFFER, recording the triangle count and element count. The static registry,
 * the batched deletion queue and the blockUpdate gate work as in VBO, over VIOReference entries.
 * lpUpdate queues entries whose VIO was collected. update deletes at most one batch per lpUpdate.
 * lostContext forgets everything, and destroy deletes one buffer immediately.
 */
package com.valrerix.enginestable.Engines.Graphics.VAOS;

import android.opengl.GLES30;

import com.valrerix.enginestable.Engines.Graphics.OGL.OGLES;
import com.valrerix.enginestable.Engines.Native.Base.NativeIntBuffer;
import com.valrerix.enginestable.Engines.Utils.ListUtils.ListTryGet;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

import java.nio.IntBuffer;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class VIO {
    public static List<VIOReference> bufferReferences = Collections.synchronizedList(new LinkedList<>());
    public static List<VIOReference> toDeleteBuffers = new LinkedList<>();

    public static AtomicBoolean blockUpdate = new AtomicBoolean(false);

    public static void update() {
        if (blockUpdate.compareAndSet(false, true)) {
            if(!toDeleteBuffers.isEmpty()) {
                // Deletes the larger of 1 and size/100 per call: 250 queued gives 2, while 40
                // queued gives 0, raised to 1.
                int target = Mathf.clampMin(1, toDeleteBuffers.size() / 100);

                for (int i = 0; i < target; i++) {
                    if (!toDeleteBuffers.isEmpty()) {
                        VIOReference vioReference = toDeleteBuffers.get(0);
                        OGLES.glDeleteBuffers(1, new int[]{vioReference.pointer}, 0);
                        toDeleteBuffers.remove(0);
                    }
                }
            }
        }
    }

    /**
     * Entries whose VIO has been collected are gathered during the scan and removed afterwards, so
     * indices stay stable; the gate for update is then reopened.
     */
    public static void lpUpdate() {
        if (!bufferReferences.isEmpty()) {
            List<VIOReference> toRemove = new LinkedList<>();

            for (int i = 0; i < bufferReferences.size(); i++) {
                VIOReference bufferReference = ListTryGet.tryGet(i, bufferReferences);
                if (bufferReference != null) {
                    if (bufferReference.validate() == false) {
                        toDeleteBuffers.add(bufferReference);
                        toRemove.add(bufferReference);
                    }
                }
            }

            if (!toRemove.isEmpty()) {
                bufferReferences.removeAll(toRemove);
                toRemove.clear();
            }
        }

        blockUpdate.set(false);
    }

    /**
     * Clears all handles without GL deletes and reopens the gate.
     */
    public static void lostContext() {
        bufferReferences.clear();
        toDeleteBuffers.clear();
        blockUpdate.set(false);
    }

    private int vioID;
    /**
     * Stored exactly as the caller passes it; never derived from the index count.
     */
    private int triangleCount;
    private int capacity = 0;

    public VIO(int id) {
        this.vioID = id;
    }

    /**
     * Precondition: the target buffer must already be bound to GL_ELEMENT_ARRAY_BUFFER. The local
     * capacity shadows the field, and the field is only written after the upload: 600 indices
     * upload 2400 bytes.
     */
    public void storeIndices(NativeIntBuffer indicesBuffer, int triangleCount){
        IntBuffer directBuffer = indicesBuffer.toIntBuffer();
        int capacity = indicesBuffer.capacity();

        OGLES.glBufferData(
                GLES30.GL_ELEMENT_ARRAY_BUFFER,
                capacity * 4,
                directBuffer, GLES30.GL_STATIC_DRAW);

        directBuffer.clear();
        this.triangleCount = triangleCount;
        this.capacity = capacity;
    }

    public void storeIndices(IntBuffer indicesBuffer, int triangleCount){
        // Rewinds to element 0 so the upload of capacity elements starts at the beginning,
        // whatever position the caller left.
        indicesBuffer.position(0);

        int capacity = indicesBuffer.capacity();

        OGLES.glBufferData(
                GLES30.GL_ELEMENT_ARRAY_BUFFER,
                capacity * 4,
                indicesBuffer, GLES30.GL_STATIC_DRAW);

        this.triangleCount = triangleCount;
        this.capacity = capacity;
    }

    public int getVioID() {
        return vioID;
    }

    public int getTriangleCount() {
        return triangleCount;
    }

    public int getCapacity() {
        return capacity;
    }

    /**
     * Removes the entry whose weak target is this instance and deletes its GL buffer immediately,
     * stopping at the first match; with no match it does nothing.
     */
    public void destroy() {
        for (int i = 0; i < bufferReferences.size(); i++) {
            VIOReference bufferReference = ListTryGet.tryGet(i, bufferReferences);
            if (bufferReference != null) {
                if (bufferReference.weakTest()) {
                    if (bufferReference.weakVIO.get() == this) {
                        bufferReferences.remove(bufferReference);
                        OGLES.glDeleteBuffers(1, new int[]{bufferReference.pointer}, 0);

                        break;
                    }
                }

            }
        }
    }
}
