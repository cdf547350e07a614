package com.valrerix.enginestable.Engines.Native.Base;

import android.opengl.GLES20;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Graphics.OGL.OGLES;
import com.valrerix.enginestable.Engines.Native.BufferUtils;
import com.valrerix.enginestable.Engines.Native.Cleaner.ASyncBufferCleaner;
import com.valrerix.enginestable.Engines.Native.Cleaner.BufferCleaner;
import com.valrerix.enginestable.Engines.Native.Cleaner.BufferReference;
import com.valrerix.enginestable.Engines.Native.VBO.FloatVBO;

import java.nio.Buffer;
import java.nio.FloatBuffer;

/**
 * Fixed-size float array in a direct, native-order NIO buffer, so OpenGL can read it as it is.
 * put() writes at the write position and moves it on; get() and set() use absolute indices.
 * When its VBO is enabled, setAttribute() uploads the data to a GL array buffer once (and again
 * after every change) and draws from it; the GL buffer is deleted by the cleaner on the GL
 * thread once this buffer is destroyed or collected.
 */
public class NativeFloatBuffer extends NativeBuffer {

    private static final BufferCleaner bufferCleaner = new ASyncBufferCleaner(new BufferCleaner.CleanerListener() {
        @Override
        public void clearPointer(long pointer) {
            OGLES.glDeleteBuffers(1, new int[]{(int) pointer}, 0);
        }
    });

    static {
        bufferCleaner.initStatic();
    }

    private final FloatBuffer buffer;
    private final FloatVBO vbo = new FloatVBO();
    private transient JAVARuntime.NativeFloatBuffer run;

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

    public NativeFloatBuffer() {
        this(0);
    }

    public NativeFloatBuffer(int capacity) {
        buffer = BufferUtils.createFloatBuffer(capacity);
    }

    public NativeFloatBuffer(float[] data) {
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

    public NativeFloatBuffer position(int position) {
        ((Buffer) buffer).position(position);
        return this;
    }

    public float get(int index) {
        return buffer.get(index);
    }

    /**
     * Copies the first out.length floats into out.
     */
    public float[] get(float[] out) {
        for (int i = 0; i < out.length; i++) {
            out[i] = buffer.get(i);
        }
        return out;
    }

    public void set(int index, float value) {
        buffer.put(index, value);
        changed();
    }

    public void set(int index, float x, float y) {
        buffer.put(index, x);
        buffer.put(index + 1, y);
        changed();
    }

    public void set(int index, float x, float y, float z) {
        buffer.put(index, x);
        buffer.put(index + 1, y);
        buffer.put(index + 2, z);
        changed();
    }

    public void set(int index, float x, float y, float z, float w) {
        buffer.put(index, x);
        buffer.put(index + 1, y);
        buffer.put(index + 2, z);
        buffer.put(index + 3, w);
        changed();
    }

    /**
     * Writes the array from index 0; the write position is left unchanged.
     */
    public void set(float[] values) {
        for (int i = 0; i < values.length; i++) {
            buffer.put(i, values[i]);
        }
        changed();
    }

    public void put(float value) {
        buffer.put(value);
        changed();
    }

    public void put(float x, float y) {
        buffer.put(x);
        buffer.put(y);
        changed();
    }

    public void put(float x, float y, float z) {
        buffer.put(x);
        buffer.put(y);
        buffer.put(z);
        changed();
    }

    public void put(float[] values) {
        buffer.put(values);
        changed();
    }

    /**
     * Appends every float of other at the write position.
     */
    public void put(NativeFloatBuffer other) {
        for (int i = 0; i < other.capacity(); i++) {
            buffer.put(other.get(i));
        }
        changed();
    }

    /**
     * Appends the first elements floats of other at the write position.
     */
    public void put(NativeFloatBuffer other, int elements) {
        for (int i = 0; i < elements; i++) {
            buffer.put(other.get(i));
        }
        changed();
    }

    public void put(Vector3 value) {
        put(value.x, value.y, value.z);
    }

    public void put(com.jme3.math.Vector3f value) {
        put(value.x, value.y, value.z);
    }

    public void put(Vector2 value) {
        put(value.x, value.y);
    }

    public void set(int index, Vector3 value) {
        set(index, value.x, value.y, value.z);
    }

    public void set(int index, com.jme3.math.Vector3f value) {
        set(index, value.x, value.y, value.z);
    }

    public void set(int index, Vector2 value) {
        set(index, value.x, value.y);
    }

    /**
     * Writes value count times at the write position and moves it on.
     */
    public void putFill(float value, int count) {
        for (int i = 0; i < count; i++) {
            buffer.put(value);
        }
        changed();
    }

    /**
     * Writes value count times from offset; the write position is left unchanged.
     */
    public void fill(int offset, float value, int count) {
        for (int i = 0; i < count; i++) {
            buffer.put(offset + i, value);
        }
        changed();
    }

    public void fill(float value) {
        fill(0, value, capacity());
    }

    public float[] toArray() {
        return get(new float[capacity()]);
    }

    /**
     * A view of the direct data from index 0; the view shares the floats but not the write
     * position.
     */
    public FloatBuffer toFloatBuffer() {
        FloatBuffer view = buffer.duplicate();
        ((Buffer) view).position(0);
        return view;
    }

    /**
     * A new buffer holding this one's floats followed by other's; neither input changes.
     */
    public NativeFloatBuffer concat(NativeFloatBuffer other) {
        int otherCapacity = other == null ? 0 : other.capacity();
        NativeFloatBuffer out = new NativeFloatBuffer(capacity() + otherCapacity);
        out.put(this);
        if (other != null) {
            out.put(other);
        }
        out.position(0);
        out.setVboEnabled(isVboEnabled());
        return out;
    }

    @Override
    public NativeFloatBuffer clone() {
        NativeFloatBuffer out = new NativeFloatBuffer(capacity());
        out.put(this);
        out.position(position());
        out.setVboEnabled(isVboEnabled());
        return out;
    }

    /**
     * Marks the buffer as garbage; its VBO, if any, is deleted on the next update.
     */
    public void destroy() {
        setGarbage();
    }

    ///VBO///

    public void setVboEnabled(boolean enabled) {
        vbo.enableVBO = enabled;
    }

    public boolean isVboEnabled() {
        return vbo.enableVBO;
    }

    private void changed() {
        if (vbo.hasVBO) {
            vbo.pendingVBOUpdate = true;
        }
    }

    /**
     * Points the vertex attribute at this data, size floats per vertex with the given stride in
     * bytes. With the VBO enabled the data is drawn from a GL array buffer (made or refreshed
     * here), else straight from the direct buffer. False when there is nothing to draw.
     */
    public boolean setAttribute(int attribute, int size, int stride) {
        if (attribute < 0 || capacity() == 0 || isGarbage()) {
            return false;
        }
        if (vbo.enableVBO && bindVBO()) {
            OGLES.glVertexAttribPointer(attribute, size, GLES20.GL_FLOAT, false, stride, 0);
            return true;
        }
        OGLES.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        OGLES.glVertexAttribPointer(attribute, size, GLES20.GL_FLOAT, false, stride, toFloatBuffer());
        return true;
    }

    /**
     * Binds the GL array buffer, creating and uploading it first when needed. False when GL gave
     * no buffer name.
     */
    private boolean bindVBO() {
        if (!vbo.hasVBO) {
            int[] ids = new int[1];
            OGLES.glGenBuffers(1, ids, 0);
            if (ids[0] == 0) {
                return false;
            }
            vbo.oglVBO = ids[0];
            vbo.hasVBO = true;
            vbo.pendingVBOUpdate = true;
            bufferCleaner.addReference(new BufferReference(this, vbo.oglVBO, true));
        }
        OGLES.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo.oglVBO);
        if (vbo.pendingVBOUpdate) {
            vbo.pendingVBOUpdate = false;
            OGLES.glBufferData(GLES20.GL_ARRAY_BUFFER, capacity() * 4, toFloatBuffer(), GLES20.GL_STATIC_DRAW);
        }
        return true;
    }

    @Override
    public void lostOGLContext() {
        vbo.hasVBO = false;
        vbo.oglVBO = 0;
        vbo.pendingVBOUpdate = false;
    }

    public void setRuntime(JAVARuntime.NativeFloatBuffer run) {
        this.run = run;
    }

    public JAVARuntime.NativeFloatBuffer toJAVARuntime() {
        if (run == null) {
            run = new JAVARuntime.NativeFloatBuffer(this);
        }
        return run;
    }
}
