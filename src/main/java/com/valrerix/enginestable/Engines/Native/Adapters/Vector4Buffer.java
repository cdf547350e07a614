/*
 * Treats a NativeFloatBuffer as a packed array of four-component vectors, with vector i stored at
 * floats 4i to 4i+3. The indexed accessors recompute that offset on each call. The put methods
 * append four floats at the buffer's current position, which position() moves in whole vectors.
 * Normalizing measures length from x, y and z only, and clones either share or copy the backing
 * buffer.
 */
package com.valrerix.enginestable.Engines.Native.Adapters;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector4;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;
import com.jme3.math.FastMath;
import com.jme3.math.Vector4f;

public class Vector4Buffer {

    NativeFloatBuffer buffer;

    /**
     * The capacity is in vectors, so capacity * 4 floats are allocated.
     */
    public Vector4Buffer(int capacity){
        buffer = new NativeFloatBuffer(capacity * 4);
    }

    public Vector4Buffer(NativeFloatBuffer buffer){
        this.buffer = buffer;
    }

    public void setBuffer(NativeFloatBuffer buffer){
        this.buffer = buffer;
    }

    public Vector4 get(int index){
        return get(index, new Vector4());
    }

    //Zero GC
    public Vector4 get(int index, Vector4 result){
        result.setX(buffer.get((index * 4) + 0));
        result.setY(buffer.get((index * 4) + 1));
        result.setZ(buffer.get((index * 4) + 2));
        result.setW(buffer.get((index * 4) + 3));
        return result;
    }

    /**
     * Uses the same offsets as the engine-vector overload, but fills a jME Vector4f supplied by
     * the caller.
     */
    public Vector4f get(int index, Vector4f result){
        result.setX(buffer.get((index * 4) + 0));
        result.setY(buffer.get((index * 4) + 1));
        result.setZ(buffer.get((index * 4) + 2));
        result.setW(buffer.get((index * 4) + 3));
        return result;
    }

    public float getX(int index){
        return buffer.get((index * 4) + 0);
    }

    public float getY(int index){
        return buffer.get((index * 4) + 1);
    }

    public float getZ(int index){
        return buffer.get((index * 4) + 2);
    }

    public float getW(int index){
        return buffer.get((index * 4) + 3);
    }

    /**
     * The two put calls write four floats in the order x, y, z, w, which leaves the position at
     * the start of the next vector.
     */
    public void put(Vector4 val){
        buffer.put(val.getX(), val.getY(), val.getZ());
        buffer.put(val.getW());
    }

    public void put(float x, float y, float z){
        // w is stored as 0, so the next put still starts at a vector's x.
        buffer.put(x, y, z);
        buffer.put(0);
    }

    public void set(int index, Vector4 val){
        buffer.set((index * 4), val.getX(), val.getY(), val.getZ(), val.getW());
    }

    /**
     * Writes one scalar to every component, w included.
     */
    public void set(int index, float val){
        buffer.set((index * 4), val, val, val, val);
    }

    public void set(int index, float x, float y, float z, float w){
        buffer.set((index * 4), x, y, z, w);
    }

    public void appendToValue(int index, Vector4 val){
        appendToValue(index, val.getX(), val.getY(), val.getZ(), val.getW());
    }

    /**
     * Adds each component in place, e.g. (1,2,3,4) plus (0,0,0,1) stores (1,2,3,5).
     */
    public void appendToValue(int index, float x, float y, float z, float w){
        set(index, getX(index) + x, getY(index) + y, getZ(index) + z, getW(index) + w);
    }

    public void normalizeLocal(int index){

        final float x = getX(index);
        final float y = getY(index);
        final float z = getZ(index);
        final float w = getW(index);

        // The squared length uses only x, y and z, and w is then scaled by the same factor, e.g.
        // (0,3,4,2) gives factor 0.2 and stores (0,0.6,0.8,0.4).
        float len = x * x + y * y + z * z;
        // A squared length of 1 or 0 stores the values back unchanged and avoids dividing by zero,
        // e.g. (0,0,0,5) stays as it is.
        if (len != 1 && len != 0) {
            len = 1.0f / FastMath.sqrt(len);
            set(index, x * len, y * len, z * len, w * len);
        } else {
            set(index, x, y, z, w);
        }

    }

    public int capacity(){
        // Integer division drops a trailing partial vector, e.g. 10 floats give 2 vectors.
        return buffer.capacity() / 4;
    }

    public Vector4[] array(){
        // Each element is a new Vector4 copied out of the buffer, not a view into it.
        Vector4[] vects = new Vector4[capacity()];
        for (int i = 0; i < capacity(); i++) {
            vects[i] = get(i);
        }

        return vects;
    }

    public void position(int index){
        // Moves the underlying position to float index * 4, so the next put starts at that vector.
        buffer.position(index * 4);
    }

    public boolean isVboEnabled() {
        return buffer.isVboEnabled();
    }

    public void setVboEnabled(boolean enabled) {
        buffer.setVboEnabled(enabled);
    }

    /**
     * A shallow clone shares the NativeFloatBuffer, so writes and destroy through either wrapper
     * affect both; a deep clone wraps a copy.
     */
    public Vector4Buffer clone(boolean deep) {
        if(deep){
            return new Vector4Buffer(getBuffer().clone());
        }

        return new Vector4Buffer(getBuffer());
    }

    public Vector4Buffer deepClone() {
        return clone(true);
    }

    public NativeFloatBuffer getBuffer(){
        return buffer;
    }

    public void destroy(){
        buffer.destroy();
    }

}
