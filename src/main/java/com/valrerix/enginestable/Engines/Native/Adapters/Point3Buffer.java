/*
 * Stores integer 3D points flattened into one native int buffer, three consecutive ints per point
 * in x, y, z order. Indexed methods turn a point index into an int offset by multiplying by three.
 * The put methods instead append at the buffer's current position, which position sets in point
 * units. A runtime-facing wrapper is created on first request and cached in run.
 */
package com.valrerix.enginestable.Engines.Native.Adapters;

import JAVARuntime.Point3;

import com.valrerix.enginestable.Engines.Native.Base.NativeIntBuffer;

public class Point3Buffer {

    JAVARuntime.Point3Buffer run;

    public NativeIntBuffer buffer;

    public Point3Buffer(int capacity){
        // Allocates three ints per point, so a capacity of 4 gives 12 ints.
        buffer = new NativeIntBuffer(capacity*3);
    }

    public Point3Buffer(NativeIntBuffer buffer){
        this.buffer = buffer;
    }

    public void setBuffer(NativeIntBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * Create a new Point3 with the x,y and z values
     */
    public Point3 get(int index){
        return get(index,new Point3());
    }

    /**
     * Get the values of the x,y and z inside the buffer to the point,
     * instead of create a new one
     */
    public Point3 get(int index, Point3 toReturn) {
        // Point 2 reads ints 6, 7 and 8. The passed Point3 is filled and returned, so one instance
        // can be reused across calls.
        toReturn.setX(buffer.get((index * 3) + 0));
        toReturn.setY(buffer.get((index * 3) + 1));
        toReturn.setZ(buffer.get((index * 3) + 2));
        return toReturn;
    }

    public int getX(int index) {
        return buffer.get((index * 3) + 0);
    }

    public int getY(int index) {
        return buffer.get((index * 3) + 1);
    }

    public int getZ(int index) {
        return buffer.get((index * 3) + 2);
    }

    public void put(Point3 v) {
        // Writes the three components in order at the current position, unlike set, which
        // addresses by point index.
        buffer.put(v.getX());
        buffer.put(v.getY());
        buffer.put(v.getZ());
    }

    public void put(int x, int y, int z) {
        buffer.put(x);
        buffer.put(y);
        buffer.put(z);
    }

    public void set(int index, Point3 v) {
        buffer.set((index * 3) + 0, v.getX());
        buffer.set((index * 3) + 1, v.getY());
        buffer.set((index * 3) + 2, v.getZ());
    }

    public void set(int index, int x, int y, int z) {
        buffer.set((index * 3) + 0, x);
        buffer.set((index * 3) + 1, y);
        buffer.set((index * 3) + 2, z);
    }


    /**
     * Writes the same value into x, y and z of one point.
     */
    public void set(int index, int v) {
        buffer.set((index * 3) + 0, v);
        buffer.set((index * 3) + 1, v);
        buffer.set((index * 3) + 2, v);
    }

    public int capacity() {
        // Integer division: a buffer of 10 ints reports 3 points and ignores the leftover int.
        return buffer.capacity() / 3;
    }

    public Point3[] array(){
        // Each slot gets a newly created Point3 from get(i).
        Point3[] vector3s = new Point3[capacity()];
        for(int i = 0; i < capacity(); i++){
            vector3s[i] = get(i);
        }
        return vector3s;
    }

    public void position(int position) {
        // Converts a point index to an int offset: point 5 puts the buffer at int 15.
        buffer.position(position * 3);
    }

    public boolean isVboEnabled() {
        return buffer.isVboEnabled();
    }

    public void setVboEnabled(boolean vboEnabled) {
        buffer.setVboEnabled(vboEnabled);
    }

    public NativeIntBuffer getBuffer() {
        return buffer;
    }

    public Point3Buffer copy(){
        // The copy wraps buffer.clone() in a new wrapper that has no runtime wrapper cached.
        return new Point3Buffer(buffer.clone());
    }

    public void destroy(){
        // Releases the native buffer but keeps the reference in the field.
        buffer.destroy();
    }

    public void setRuntime(JAVARuntime.Point3Buffer run) {
        this.run = run;
    }

    public JAVARuntime.Point3Buffer toJAVARuntime() {
        if(run == null)
            run = new JAVARuntime.Point3Buffer(this);
        return run;
    }
}
