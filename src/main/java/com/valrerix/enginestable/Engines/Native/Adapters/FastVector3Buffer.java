package com.valrerix.enginestable.Engines.Native.Adapters;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;
import com.jme3.math.Vector3f;

/**
 * Keep the Vector3's in a float array to quickly access them and apply them manually to the main data base
 */
public class FastVector3Buffer extends Vector3Buffer {
    /**
     * Holds three floats per vector. Reads and writes touch only this array until apply() runs.
     */
    private float[] array;

    public FastVector3Buffer(int capacity) {
        super(capacity);
        array = new float[capacity * 3];
    }

    public FastVector3Buffer(NativeFloatBuffer buffer) {
        super(buffer);
        // The array starts as a copy of the buffer's data.
        array = buffer.toArray();
    }

    @Override
    public void setBuffer(NativeFloatBuffer buffer) {
        this.buffer = buffer;
        // Swapping the buffer discards every unapplied value held in the array.
        array = buffer.toArray();
    }

    @Override
    public Vector3 get(int index, Vector3 instance) {
        // Vector i occupies elements 3i to 3i+2; index 2 reads elements 6, 7 and 8.
        instance.setX(array[(index * 3) + 0]);
        instance.setY(array[(index * 3) + 1]);
        instance.setZ(array[(index * 3) + 2]);
        return instance;
    }

    @Override
    public Vector3f get(int index, Vector3f instance) {
        instance.setX(array[(index * 3) + 0]);
        instance.setY(array[(index * 3) + 1]);
        instance.setZ(array[(index * 3) + 2]);
        return instance;
    }

    @Override
    public float getX(int index) {
        return array[(index * 3) + 0];
    }

    @Override
    public float getY(int index) {
        return array[(index * 3) + 1];
    }

    @Override
    public float getZ(int index) {
        return array[(index * 3) + 2];
    }

    @Override
    public void set(int index, Vector3 passed) {
        array[(index * 3) + 0] = passed.x;
        array[(index * 3) + 1] = passed.y;
        array[(index * 3) + 2] = passed.z;
    }

    @Override
    public void set(int index, Vector2 passed) {
        // Only x and y are written; z keeps its previous value.
        array[(index * 3) + 0] = passed.x;
        array[(index * 3) + 1] = passed.y;
    }

    @Override
    public void set(int index, float all) {
        array[(index * 3) + 0] = all;
        array[(index * 3) + 1] = all;
        array[(index * 3) + 2] = all;
    }

    @Override
    public void set(int index, float x, float y, float z) {
        array[(index * 3) + 0] = x;
        array[(index * 3) + 1] = y;
        array[(index * 3) + 2] = z;
    }

    @Override
    public Vector3[] array() {
        Vector3[] array = new Vector3[capacity()];
        for (int x = 0; x < capacity(); x++){
            array[x] = get(x);
        }
        return array;
    }

    /**
     * Applies all the stored values to the main data base
     */
    public void apply() {
        // Writes the whole array into the buffer, overwriting every element, including ones never
        // set.
        buffer.set(array);
    }

    @Override
    public FastVector3Buffer clone(boolean clone_remove_original) {
        // In both cases the new instance loads its array from the buffer, so unapplied values are
        // not carried over.
        if (clone_remove_original) {
            return new FastVector3Buffer(getBuffer().clone());
        } else {
            return new FastVector3Buffer(getBuffer());
        }
    }

    @Override
    public FastVector3Buffer deepClone() {
        return clone(true);
    }
}
