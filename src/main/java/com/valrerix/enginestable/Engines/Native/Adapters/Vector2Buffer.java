/*
 * Stores 2D float vectors flattened into one native float buffer, two floats per vector in x, y
 * order. Indexed access multiplies the vector index by two. put appends at the buffer's current
 * position, which position sets in vector units. clone can either share the storage or wrap a
 * clone of it. A runtime-facing wrapper is created on first request and cached in run.
 */
package com.valrerix.enginestable.Engines.Native.Adapters;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;

/**
 * Use it like a FloatBuffer. But instead of use put and get methods to manage Vector2, use set and get
 */
public class Vector2Buffer {

    JAVARuntime.Vector2Buffer run;

    public NativeFloatBuffer buffer;

    public Vector2Buffer(int capacity){
        // Two floats per vector, so a capacity of 4 allocates 8 floats.
        buffer = new NativeFloatBuffer(capacity*2);
    }

    public Vector2Buffer(NativeFloatBuffer buffer){
        this.buffer = buffer;
    }

    public void setBuffer(NativeFloatBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * Create a new Vector2 with the x and y values
     */
    public Vector2 get(int index){
        return get(index,new Vector2());
    }

    /**
     * Get the values of the x and y inside the buffer to the vector2,
     * instead of create a new one
     */
    public Vector2 get(int index, Vector2 toReturn) {
        // Vector 3 reads floats 6 and 7 into the passed object, which is also returned.
        toReturn.setX(buffer.get((index * 2) + 0));
        toReturn.setY(buffer.get((index * 2) + 1));
        return toReturn;
    }

    public float getX(int index) {
        return buffer.get((index * 2) + 0);
    }

    public float getY(int index) {
        return buffer.get((index * 2) + 1);
    }

    public void put(Vector2 v) {
        // Appends x then y at the current position; calling it n times from position 0 fills
        // vectors 0 to n-1.
        buffer.put(v.getX());
        buffer.put(v.getY());
    }

    public void put(float x, float y) {
        buffer.put(x);
        buffer.put(y);
    }

    /**
     * Only x and y are stored; the Vector3's z is dropped.
     */
    public void set(int index, Vector3 v) {
        set(index, v.x, v.y);
    }

    public void set(int index, Vector2 v) {
        set(index, v.x, v.y);
    }

    /**
     * Writes the same value into both components.
     */
    public void set(int index, float v) {
        set(index, v, v);
    }

    public void set(int index, float x, float y) {
        // Writes by absolute float index: vector 2 sets floats 4 and 5.
        buffer.set((index * 2) + 0, x);
        buffer.set((index * 2) + 1, y);
    }

    public int capacity() {
        // Integer division: 7 floats report 3 vectors.
        return buffer.capacity() / 2;
    }

    public Vector2[] array(){
        Vector2[] vector2s = new Vector2[capacity()];
        for(int i = 0; i < capacity(); i++){
            vector2s[i] = get(i);
        }
        return vector2s;
    }

    public void position(int position) {
        // Vector index 3 positions the buffer at float 6.
        buffer.position(position * 2);
    }

    public boolean isVboEnabled() {
        return buffer.isVboEnabled();
    }

    public void setVboEnabled(boolean vboEnabled) {
        buffer.setVboEnabled(vboEnabled);
    }

    /**
     * With deep false both wrappers share one buffer instance, so writes and destroy through
     * either one affect the other.
     */
    public Vector2Buffer clone(boolean deep) {
        if(deep)
            return new Vector2Buffer(getBuffer().clone());
        return new Vector2Buffer(getBuffer());
    }

    public Vector2Buffer deepClone() {
        return clone(true);
    }

    public NativeFloatBuffer getBuffer() {
        return buffer;
    }

    public void destroy(){
        // Releases the native buffer, including for any shallow clone that shares it.
        buffer.destroy();
    }

    public void setRuntime(JAVARuntime.Vector2Buffer run) {
        this.run = run;
    }

    /**
     * Created only while run is null; setRuntime can replace the cached wrapper.
     */
    public JAVARuntime.Vector2Buffer toJAVARuntime() {
        if(run == null)
            run = new JAVARuntime.Vector2Buffer(this);
        return run;
    }
}
