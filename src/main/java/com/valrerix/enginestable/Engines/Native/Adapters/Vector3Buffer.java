/*
 * Wraps a NativeFloatBuffer as a packed array of three-component vectors, where vector i occupies
 * floats 3i, 3i+1 and 3i+2. The indexed getters and setters work out that offset on every call.
 * The put methods instead append at the underlying buffer's current position, which position()
 * moves in whole vectors. Clones either share the backing buffer or copy it, and a runtime wrapper
 * is built on first request and then cached.
 */
package com.valrerix.enginestable.Engines.Native.Adapters;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;
import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;

public class Vector3Buffer {

    /**
     * Cached wrapper handed out by toJAVARuntime; it stays null until that call or setRuntime
     * assigns it.
     */
    JAVARuntime.Vector3Buffer run;

    NativeFloatBuffer buffer;

    /**
     * The capacity counts vectors, not floats, so the backing buffer holds capacity * 3 floats.
     */
    public Vector3Buffer(int capacity){
        buffer = new NativeFloatBuffer(capacity * 3);
    }

    public Vector3Buffer(NativeFloatBuffer buffer){
        this.buffer = buffer;
    }

    public void setBuffer(NativeFloatBuffer buffer){
        this.buffer = buffer;
    }

    public Vector3 get(int index){
        return get(index, new Vector3());
    }

    //Zero GC
    public Vector3 get(int index, Vector3 result){
        result.setX(buffer.get((index * 3) + 0));
        result.setY(buffer.get((index * 3) + 1));
        result.setZ(buffer.get((index * 3) + 2));
        return result;
    }

    /**
     * Uses the same offsets as the engine-vector overload, but fills a jME Vector3f that the
     * caller supplies and can reuse.
     */
    public com.jme3.math.Vector3f get(int index, com.jme3.math.Vector3f result){
        result.setX(buffer.get((index * 3) + 0));
        result.setY(buffer.get((index * 3) + 1));
        result.setZ(buffer.get((index * 3) + 2));
        return result;
    }

    public float getX(int index){
        return buffer.get((index * 3) + 0);
    }

    public float getY(int index){
        return buffer.get((index * 3) + 1);
    }

    public float getZ(int index){
        return buffer.get((index * 3) + 2);
    }

    public void put(Vector3 val){
        buffer.put(val.getX(), val.getY(), val.getZ());
    }

    /**
     * z is written as 0, so the sequential write position stays aligned to whole vectors.
     */
    public void put(Vector2 val){
        buffer.put(val.getX(), val.getY(), 0);
    }

    public void put(float x, float y, float z){
        buffer.put(x, y, z);
    }

    public void set(int index, Vector3 val){
        buffer.set((index * 3), val.getX(), val.getY(), val.getZ());
    }

    public void set(int index, Vector2 val){
        // Only x and y are passed to the buffer, starting at the vector's first float.
        buffer.set((index * 3), val.getX(), val.getY());
    }

    /**
     * Writes one scalar to all three components, e.g. set(2, 1f) sets floats 6, 7 and 8 to 1.
     */
    public void set(int index, float val){
        buffer.set((index * 3), val, val, val);
    }

    public void set(int index, float x, float y, float z){
        buffer.set((index * 3), x, y, z);
    }

    public void appendToValue(int index, Vector3 val){
        appendToValue(index, val.getX(), val.getY(), val.getZ());
    }

    /**
     * Adds in place by reading the current components first, e.g. (1,2,3) plus (1,1,1) stores
     * (2,3,4).
     */
    public void appendToValue(int index, float x, float y, float z){
        set(index, getX(index) + x, getY(index) + y, getZ(index) + z);
    }

    public void normalizeLocal(int index){

        final float x = getX(index);
        final float y = getY(index);
        final float z = getZ(index);

        // len is the squared length; when it is exactly 1 or 0, no square root or division runs,
        // so a zero vector is stored back unchanged instead of dividing by zero.
        float len = x * x + y * y + z * z;
        if (len != 1 && len != 0) {
            // Turns len into the reciprocal length, e.g. (3,0,4) has squared length 25, giving
            // factor 0.2 and the result (0.6,0,0.8).
            len = 1.0f / FastMath.sqrt(len);
            set(index, x * len, y * len, z * len);
        } else {
            set(index, x, y, z);
        }

    }

    public int capacity(){
        // Integer division drops a trailing partial vector, e.g. 10 floats give 3 vectors.
        return buffer.capacity() / 3;
    }

    public Vector3[] array(){
        // Each element is a fresh Vector3 copied from the buffer, so editing the array does not
        // write back.
        Vector3[] vects = new Vector3[capacity()];
        for (int i = 0; i < capacity(); i++) {
            vects[i] = get(i);
        }

        return vects;
    }

    public void position(int index){
        // Moves the underlying position to the vector's first float, so the next put writes at
        // that index.
        buffer.position(index * 3);
    }

    public boolean isVboEnabled() {
        return buffer.isVboEnabled();
    }

    public void setVboEnabled(boolean enabled) {
        buffer.setVboEnabled(enabled);
    }

    /**
     * A shallow clone wraps the same NativeFloatBuffer, so writes and destroy through either
     * wrapper affect both; a deep clone wraps getBuffer().clone().
     */
    public Vector3Buffer clone(boolean deep) {
        if(deep){
            return new Vector3Buffer(getBuffer().clone());
        }

        return new Vector3Buffer(getBuffer());
    }

    public Vector3Buffer deepClone() {
        return clone(true);
    }

    public NativeFloatBuffer getBuffer(){
        return buffer;
    }
 
    public void destroy(){
        buffer.destroy();
    }

    public void setRuntime(JAVARuntime.Vector3Buffer run){
        this.run = run;
    }

    /**
     * Creates the wrapper on the first call and returns that same object afterwards.
     */
    public JAVARuntime.Vector3Buffer toJAVARuntime(){
        if(run == null){
            run = new JAVARuntime.Vector3Buffer(this);
        }

        return run;
    }

}
