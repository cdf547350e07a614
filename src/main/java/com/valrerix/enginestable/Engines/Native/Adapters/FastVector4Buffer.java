/*
 * Holds a vector buffer's floats in a Java array, four per entry in x, y, z, w order, so reads and
 * writes never touch the backing buffer. All getters and setters work on the array alone. apply()
 * copies the whole array into the buffer in one call, and only then do other users of that buffer
 * see the changes. Replacing the buffer or cloning reloads the array from the buffer.
 */
package com.valrerix.enginestable.Engines.Native.Adapters;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector4;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;
import com.jme3.math.Vector4f;

/**
 * Keep the Vector4's in a float array to quickly access them and apply them manually to the main data base
 */
public class FastVector4Buffer extends Vector4Buffer {
    /**
     * The components are interleaved, so entry i occupies slots 4i to 4i+3; index 2 maps to slots
     * 8 to 11. The length is four times the entry count.
     */
    private float[] array;

    public FastVector4Buffer(int capacity) {
        super(capacity);
        // Starts as all zeros, and nothing reaches the buffer until apply().
        array = new float[capacity * 4];
    }

    public FastVector4Buffer(NativeFloatBuffer buffer) {
        super(buffer);
        // The array starts as a copy of the buffer's data.
        array = buffer.toArray();
    }

    /**
     * Swaps both the buffer and the array, so writes not yet applied to the old buffer are
     * dropped.
     */
    @Override
    public void setBuffer(NativeFloatBuffer buffer) {
        this.buffer = buffer;
        array = buffer.toArray();
    }

    @Override
    public Vector4 get(int index, Vector4 instance) {
        instance.setX(array[(index * 4) + 0]);
        instance.setY(array[(index * 4) + 1]);
        instance.setZ(array[(index * 4) + 2]);
        instance.setW(array[(index * 4) + 3]);
        return instance;
    }

    @Override
    public Vector4f get(int index, Vector4f instance) {
        instance.setX(array[(index * 4) + 0]);
        instance.setY(array[(index * 4) + 1]);
        instance.setZ(array[(index * 4) + 2]);
        instance.setW(array[(index * 4) + 3]);
        return instance;
    }

    @Override
    public float getX(int index) {
        return array[(index * 4) + 0];
    }

    @Override
    public float getY(int index) {
        return array[(index * 4) + 1];
    }

    @Override
    public float getZ(int index) {
        return array[(index * 4) + 2];
    }

    @Override
    public float getW(int index) {
        return array[(index * 4) + 3];
    }

    @Override
    public void set(int index, Vector4 passed) {
        array[(index * 4) + 0] = passed.x;
        array[(index * 4) + 1] = passed.y;
        array[(index * 4) + 2] = passed.z;
        array[(index * 4) + 3] = passed.w;
    }

    /**
     * Writes the same value to all four components of one entry.
     */
    @Override
    public void set(int index, float all) {
        array[(index * 4) + 0] = all;
        array[(index * 4) + 1] = all;
        array[(index * 4) + 2] = all;
        array[(index * 4) + 3] = all;
    }

    @Override
    public void set(int index, float x, float y, float z, float w) {
        array[(index * 4) + 0] = x;
        array[(index * 4) + 1] = y;
        array[(index * 4) + 2] = z;
        array[(index * 4) + 3] = w;
    }

    /**
     * Builds one Vector4 per entry through get(x), for capacity() entries.
     */
    @Override
    public Vector4[] array() {
        Vector4[] array = new Vector4[capacity()];
        for (int x = 0; x < capacity(); x++){
            array[x] = get(x);
        }
        return array;
    }

    /**
     * Applies all the stored values to the main data base
     */
    public void apply() {
        buffer.set(array);
    }

    @Override
    public FastVector4Buffer clone(boolean clone_remove_original) {
        // In both cases the new instance loads its array from the buffer, so unapplied values are
        // not carried over.
        if (clone_remove_original) {
            return new FastVector4Buffer(getBuffer().clone());
        } else {
            return new FastVector4Buffer(getBuffer());
        }
    }

    @Override
    public FastVector4Buffer deepClone() {
        return clone(true);
    }
}
