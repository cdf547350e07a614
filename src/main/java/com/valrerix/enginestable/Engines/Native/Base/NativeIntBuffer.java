package com.valrerix.enginestable.Engines.Native.Base;

import android.opengl.GLES20;

import com.valrerix.enginestable.Engines.Graphics.OGL.OGLES;
import com.valrerix.enginestable.Engines.Native.BufferUtils;
import com.valrerix.enginestable.Engines.Native.Cleaner.ASyncBufferCleaner;
import com.valrerix.enginestable.Engines.Native.Cleaner.BufferCleaner;
import com.valrerix.enginestable.Engines.Native.Cleaner.BufferReference;

import java.nio.Buffer;
import java.nio.IntBuffer;

/**
 * Fixed-size int array in a direct, native-order NIO buffer; mostly triangle indices, which
 * drawElements() draws. put() writes at the write position and moves it on; get() and set() use
 * absolute indices. With the VBO enabled the indices are uploaded once (and again after every
 * change) to a GL element array buffer, which the cleaner deletes on the GL thread once this
 * buffer is destroyed or collected.
 */
public class NativeIntBuffer extends NativeBuffer {

    private static final BufferCleaner bufferCleaner = new ASyncBufferCleaner(new BufferCleaner.CleanerListener() {
        @Override
        public void clearPointer(long pointer) {
            OGLES.glDeleteBuffers(1, new int[]{(int) pointer}, 0);
        }
    });

    static {
        bufferCleaner.initStatic();
    }

    private final IntBuffer buffer;
    private boolean vboEnabled = true;
    private boolean hasVBO;
    private boolean pendingVBOUpdate;
    private int oglVBO;
    private transient JAVARuntime.NativeIntBuffer run;

    /**
     * Frees the GL buffers of destroyed or collected buffers; runs on the GL thread every frame.
     */
    public static void update() {
        bufferCleaner.asyncUpdate();
    }

    /**
     * The GL objects died with the context: every live buffer forgets its VBO and nothing is
     * deleted.
     */
    public static void lostContext() {
        bufferCleaner.surfaceDestroyed();
        bufferCleaner.lostContext();
    }

    public static void surfaceDestroyed() {
        bufferCleaner.surfaceDestroyed();
    }

    public NativeIntBuffer() {
        this(0);
    }

    public NativeIntBuffer(int capacity) {
        buffer = BufferUtils.createIntBuffer(capacity);
    }

    public NativeIntBuffer(int[] data) {
        this(data.length);
        buffer.put(data);
        ((Buffer) buffer).position(0);
    }

    public int capacity() {
        return buffer.capacity();
    }

    public int position() {
        return buffer.position();
    }

    public NativeIntBuffer position(int position) {
        ((Buffer) buffer).position(position);
        return this;
    }

    public int get(int index) {
        return buffer.get(index);
    }

    /**
     * Copies the first out.length ints into out.
     */
    public int[] get(int[] out) {
        for (int i = 0; i < out.length; i++) {
            out[i] = buffer.get(i);
        }
        return out;
    }

    public void set(int index, int value) {
        buffer.put(index, value);
        changed();
    }

    public void set(int index, int x, int y, int z) {
        buffer.put(index, x);
        buffer.put(index + 1, y);
        buffer.put(index + 2, z);
        changed();
    }

    public void set(int[] values) {
        for (int i = 0; i < values.length; i++) {
            buffer.put(i, values[i]);
        }
        changed();
    }

    public void put(int value) {
        buffer.put(value);
        changed();
    }

    public void put(int x, int y, int z) {
        buffer.put(x);
        buffer.put(y);
        buffer.put(z);
        changed();
    }

    public void put(int[] values) {
        buffer.put(values);
        changed();
    }

    public void put(NativeIntBuffer other) {
        putIncremented(other, 0);
    }

    /**
     * Appends every int of other plus increment at the write position, as when the indices of
     * one mesh are moved behind the vertices of the meshes before it.
     */
    public void putIncremented(NativeIntBuffer other, int increment) {
        for (int i = 0; i < other.capacity(); i++) {
            buffer.put(other.get(i) + increment);
        }
        changed();
    }

    /**
     * Writes value count times at the write position and moves it on.
     */
    public void putFill(int value, int count) {
        for (int i = 0; i < count; i++) {
            buffer.put(value);
        }
        changed();
    }

    public void fill(int offset, int value, int count) {
        for (int i = 0; i < count; i++) {
            buffer.put(offset + i, value);
        }
        changed();
    }

    public void fill(int value) {
        fill(0, value, capacity());
    }

    public int[] toArray() {
        return get(new int[capacity()]);
    }

    /**
     * A view of the direct data from index 0; the view shares the ints but not the write position.
     */
    public IntBuffer toIntBuffer() {
        IntBuffer view = buffer.duplicate();
        ((Buffer) view).position(0);
        return view;
    }

    public NativeIntBuffer concat(NativeIntBuffer other) {
        int otherCapacity = other == null ? 0 : other.capacity();
        NativeIntBuffer out = new NativeIntBuffer(capacity() + otherCapacity);
        out.put(this);
        if (other != null) {
            out.put(other);
        }
        out.position(0);
        out.setVboEnabled(vboEnabled);
        return out;
    }

    @Override
    public NativeIntBuffer clone() {
        NativeIntBuffer out = new NativeIntBuffer(capacity());
        out.put(this);
        out.position(position());
        out.setVboEnabled(vboEnabled);
        return out;
    }

    /**
     * Prints the ints, three to a line (one triangle each).
     */
    public void dump() {
        StringBuilder builder = new StringBuilder("NativeIntBuffer(" + capacity() + ")");
        for (int i = 0; i < capacity(); i++) {
            builder.append(i % 3 == 0 ? "\n" : " ").append(buffer.get(i));
        }
        System.out.println(builder);
    }

    /**
     * Marks the buffer as garbage; its VBO, if any, is deleted on the next update.
     */
    public void destroy() {
        setGarbage();
    }

    ///VBO and drawing///

    public void setVboEnabled(boolean enabled) {
        vboEnabled = enabled;
    }

    public boolean isVboEnabled() {
        return vboEnabled;
    }

    private void changed() {
        if (hasVBO) {
            pendingVBOUpdate = true;
        }
    }

    public void drawElements(int mode) {
        drawElements(mode, capacity());
    }

    /**
     * Draws count indices (not triangles) from the start of the buffer.
     */
    public void drawElements(int mode, int count) {
        if (count <= 0 || isGarbage()) {
            return;
        }
        if (vboEnabled && bindVBO()) {
            OGLES.glDrawElements(mode, count, GLES20.GL_UNSIGNED_INT, 0);
            OGLES.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        } else {
            OGLES.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
            OGLES.glDrawElements(mode, count, GLES20.GL_UNSIGNED_INT, toIntBuffer());
        }
    }

    private boolean bindVBO() {
        if (!hasVBO) {
            int[] ids = new int[1];
            OGLES.glGenBuffers(1, ids, 0);
            if (ids[0] == 0) {
                return false;
            }
            oglVBO = ids[0];
            hasVBO = true;
            pendingVBOUpdate = true;
            bufferCleaner.addReference(new BufferReference(this, oglVBO, true));
        }
        OGLES.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, oglVBO);
        if (pendingVBOUpdate) {
            pendingVBOUpdate = false;
            OGLES.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, capacity() * 4, toIntBuffer(), GLES20.GL_STATIC_DRAW);
        }
        return true;
    }

    @Override
    public void lostOGLContext() {
        hasVBO = false;
        oglVBO = 0;
        pendingVBOUpdate = false;
    }

    public void setRuntime(JAVARuntime.NativeIntBuffer run) {
        this.run = run;
    }

    public JAVARuntime.NativeIntBuffer toJAVARuntime() {
        if (run == null) {
            run = new JAVARuntime.NativeIntBuffer(this);
        }
        return run;
    }
}
