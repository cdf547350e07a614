/*
 * Wraps one native byte buffer whose size can be changed while this object keeps pointing at the
 * current one. Every size change goes through resize. It allocates a new buffer, may copy the
 * leading bytes, destroys the old buffer and stores the new one in the field. size and capacity
 * both report the buffer's capacity.
 */
package com.valrerix.enginestable.Engines.Native.Adapters;

import com.valrerix.enginestable.Engines.Native.Base.NativeByteBuffer;
import com.valrerix.enginestable.Engines.Native.BufferUtils;

public class OHDataBase {


    private NativeByteBuffer buffer;

    public OHDataBase(int start_size) {
        buffer = BufferUtils.createNativeByteBuffer(start_size);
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

    public void resize(int len, boolean addLastValues) {
        // Asking for the current capacity does nothing, so the contents and position stay as they
        // are.
        if (len == buffer.capacity())
            return;

        NativeByteBuffer newBuffer = BufferUtils.createNativeByteBuffer(len);

        // Only the first min(len, old capacity) bytes are copied. From 10 to 16 copies indices 0
        // to 9, and from 10 to 4 copies 0 to 3. With addLastValues false nothing is copied.
        if (addLastValues) {
            if (len > buffer.capacity()) {
                for(int i = 0; i < buffer.capacity(); i++)
                    newBuffer.put(buffer.get(i));
            } else if(len < buffer.capacity()){
                for(int i = 0; i < len; i++)
                    newBuffer.put(buffer.get(i));
            }
        }

        // The old buffer is destroyed only after the copy loops, because they read from it.
        buffer.destroy();
        buffer = newBuffer;
    }

    public void position(int next_position) {
        buffer.position(next_position);
    }

    public void put(byte[] b) {
        buffer.put(b);
    }

    public void set(int index, byte b) {
        // set moves the shared position to index before writing, so any later relative write
        // starts from there.
        buffer.position(index);
        buffer.put(b);
    }

    public byte get(int index) {
        return buffer.get(index);
    }

    public byte[] getBytes() {
        return buffer.array();
    }

    public int size() {
        return buffer.capacity();
    }

    public int capacity() {
        return buffer.capacity();
    }

}
