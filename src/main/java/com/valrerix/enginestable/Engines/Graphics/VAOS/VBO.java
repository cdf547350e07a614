/*
 * Wraps one GL buffer name and uploads vertex data into whatever buffer is currently bound to
 * GL_ARRAY_BUFFER. A static registry holds a weak VBOReference for each constructed VBO. lpUpdate
 * moves entries whose VBO has been garbage collected into a deletion queue, and update drains that
 * queue in small batches. blockUpdate lets update run at most once between lpUpdate calls.
 * lostContext drops all tracked state, and destroy deletes one buffer immediately.
 */
package com.valrerix.enginestable.Engines.Graphics.VAOS;

import android.opengl.GLES30;

import com.valrerix.enginestable.Engines.Graphics.OGL.OGLES;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;
import com.valrerix.enginestable.Engines.Utils.ListUtils.ListTryGet;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class VBO {
    /**
     * Registry of live buffers, one entry added per constructor call; wrapped as synchronized
     * because lpUpdate and destroy scan it by index.
     */
    public static List<VBOReference> bufferReferences = Collections.synchronizedList(new LinkedList<>());
    /**
     * FIFO of references whose VBO was collected; their GL buffers still exist until update
     * deletes them.
     */
    public static List<VBOReference> toDeleteBuffers = new LinkedList<>();

    /**
     * Set by update and cleared only by lpUpdate or lostContext, so update deletes at most one
     * batch per lpUpdate cycle.
     */
    public static AtomicBoolean blockUpdate = new AtomicBoolean(false);

    public static void update() {
        if (blockUpdate.compareAndSet(false, true)) {
            if(!toDeleteBuffers.isEmpty()) {
                // Batch size is the larger of 1 and size/100: 250 pending gives 250/100 = 2
                // deletions this call, while 40 pending gives 0, raised to 1.
                int target = Mathf.clampMin(1, toDeleteBuffers.size() / 100);

                for (int i = 0; i < target; i++) {
                    // Re-checked each pass so a target larger than the remaining queue cannot read
                    // an empty list.
                    if (!toDeleteBuffers.isEmpty()) {
                        VBOReference vboReference = toDeleteBuffers.get(0);
                        OGLES.glDeleteBuffers(1, new int[]{vboReference.pointer}, 0);
                        // Removed only after glDeleteBuffers, so the head entry is the one just
                        // deleted.
                        toDeleteBuffers.remove(0);
                    }
                }
            }
        }
    }

    public static void lpUpdate() {
        // Collects collected entries first and removes them after the scan, so indices do not
        // shift while looping.
        if (!bufferReferences.isEmpty()) {
            List<VBOReference> toRemove = new LinkedList<>();

            for (int i = 0; i < bufferReferences.size(); i++) {
                // ListTryGet.tryGet may yield null, which is skipped rather than dereferenced.
                VBOReference bufferReference = ListTryGet.tryGet(i, bufferReferences);
                if (bufferReference != null) {
                    if (!bufferReference.validate()) {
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

        // Re-arms update so the next call can delete another batch.
        blockUpdate.set(false);
    }

    /**
     * Forgets every tracked handle without calling glDeleteBuffers, so nothing is deleted against
     * a context that no longer owns them.
     */
    public static void lostContext() {
        bufferReferences.clear();
        toDeleteBuffers.clear();
        blockUpdate.set(false);
    }

    private int vboID;
    private int capacity;

    /**
     * Registers a weak reference to this object, paired with its GL name, so a collected VBO's
     * buffer is later queued for deletion by lpUpdate.
     */
    public VBO(int id) {
        this.vboID = id;
        this.bufferReferences.add(new VBOReference(this, id));
    }

    /**
     * Precondition: this buffer must already be bound to GL_ARRAY_BUFFER, since nothing here binds
     * it. Size is element count times 4 bytes, so 300 floats upload 1200 bytes; capacity keeps the
     * element count, 300.
     */
    public void storeVertices(NativeFloatBuffer verticesBuffer){
        FloatBuffer directBuffer = verticesBuffer.toFloatBuffer();
        capacity = verticesBuffer.capacity();

        OGLES.glBufferData(
                GLES30.GL_ARRAY_BUFFER,
                verticesBuffer.capacity() * 4,
                directBuffer, GLES30.GL_STATIC_DRAW);

        // Resets the direct buffer's position and limit after the upload; the contents are not
        // erased.
        directBuffer.clear();
    }

    public void storeVertices(FloatBuffer verticesBuffer){
        capacity = verticesBuffer.capacity();

        OGLES.glBufferData(
                GLES30.GL_ARRAY_BUFFER,
                verticesBuffer.capacity() * 4,
                verticesBuffer, GLES30.GL_STATIC_DRAW);
    }

    /**
     * Same 4-bytes-per-element sizing as the float versions, for int data placed in the array
     * buffer.
     */
    public void storeVertices(IntBuffer verticesBuffer){
        capacity = verticesBuffer.capacity();

        OGLES.glBufferData(
                GLES30.GL_ARRAY_BUFFER,
                verticesBuffer.capacity() * 4,
                verticesBuffer, GLES30.GL_STATIC_DRAW);
    }

    public int getVboID() {
        return vboID;
    }

    /**
     * Finds the entry whose weak target is this instance, unregisters it and deletes its GL buffer
     * at once, stopping at the first match. Since the entry leaves the registry, lpUpdate will
     * never queue the same buffer again; if no entry matches, nothing happens.
     */
    public void destroy() {
        for (int i = 0; i < bufferReferences.size(); i++) {
            VBOReference bufferReference = ListTryGet.tryGet(i, bufferReferences);
            if (bufferReference != null) {
                if (bufferReference.weakTest()) {
                    if (bufferReference.weakVBO.get() == this) {
                        bufferReferences.remove(bufferReference);
                        OGLES.glDeleteBuffers(1, new int[]{bufferReference.pointer}, 0);

                        break;
                    }
                }

            }
        }
    }

    /**
     * Element count from the last storeVertices call, not bytes; identical to getCapacity.
     */
    public int capacity() {
        return capacity;
    }

    public int getCapacity() {
        return capacity;
    }
}
