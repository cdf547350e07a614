/*
 * Resizable wrapper around a native int buffer, with the same copy-on-resize steps as the byte and
 * float versions. It adds fill and a runtime-facing wrapper. That wrapper is built from this
 * object, not from the buffer, and is cached in run so that repeated requests return one instance.
 */
package com.valrerix.enginestable.Engines.Native.Adapters;

import com.valrerix.enginestable.Engines.Native.Base.NativeIntBuffer;
import com.valrerix.enginestable.Engines.Native.BufferUtils;

public class OHIntDataBase {

    /**
     * Cached runtime wrapper; null until setRuntime or toJAVARuntime assigns it.
     */
    JAVARuntime.OHIntDataBase run;

    private NativeIntBuffer buffer;

    public OHIntDataBase(int start_size) {
        buffer = BufferUtils.createNativeIntBuffer(start_size);
    }

    public void incrementSize(int incrementValue) {
        resize(capacity() + incrementValue);
    }

    public void decrementSize(int decrementValue) {
        resize(capacity() - decrementValue);
    }

    public void resize(int len) {
        resize(len, true);
    }

    /**
     * Returning early keeps the contents and position when the capacity already matches.
     */
    public void resize(int len, boolean addLastValues) {
        if (len == buffer.capacity())
            return;

        NativeIntBuffer newBuffer = BufferUtils.createNativeIntBuffer(len);

        // Copies the first min(len, old capacity) ints. Growing 3 to 6 copies ints 0 to 2; with
        // addLastValues false nothing is copied.
        if (addLastValues) {
            if (len > buffer.capacity()) {
                for(int i = 0; i < buffer.capacity(); i++)
                    newBuffer.put(buffer.get(i));
            } else if(len < buffer.capacity()){
                for(int i = 0; i < len; i++)
                    newBuffer.put(buffer.get(i));
            }
        }

        // Destroyed only after the loops have finished reading from it; the field then points at
        // the new buffer.
        buffer.destroy();
        buffer = newBuffer;
    }

    public void position(int next_position) {
        buffer.position(next_position);
    }

    public void put(int[] b) {
        buffer.put(b);
    }

    public void put(int b) {
        buffer.put(b);
    }

    public void set(int index, int b) {
        // The position is moved to index as a side effect, which affects later relative puts.
        buffer.position(index);
        buffer.put(b);
    }

    public void fill(int value){
        buffer.fill(value);
    }

    public int get(int index) {
        return buffer.get(index);
    }

    public int[] getBytes() {
        return buffer.toArray();
    }

    public int size() {
        return buffer.capacity();
    }

    public int capacity() {
        return buffer.capacity();
    }

    /**
     * The returned buffer is replaced and destroyed by the next resize that changes the capacity.
     */
    public NativeIntBuffer getBuffer() {
        return buffer;
    }


    public void setRuntime(JAVARuntime.OHIntDataBase run) {
        this.run = run;
    }

    /**
     * Creates the wrapper only while run is null and then reuses it. setRuntime can replace the
     * cached instance.
     */
    public JAVARuntime.OHIntDataBase toJAVARuntime() {
        if(run == null)
            run = new JAVARuntime.OHIntDataBase(this);
        return run;
    }
}
