/*
 * Keeps a native float buffer behind a resizable wrapper. It follows the same grow, shrink and
 * copy steps as the byte version and adds single-float puts, direct access to the live buffer and
 * explicit release. After destroy the field is null, so every method except destroy must not be
 * called again.
 */
package com.valrerix.enginestable.Engines.Native.Adapters;

import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;
import com.valrerix.enginestable.Engines.Native.BufferUtils;

public class OHFloatDataBase {


    private NativeFloatBuffer buffer;

    public OHFloatDataBase(int start_size) {
        buffer = BufferUtils.createNativeFloatBuffer(start_size);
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
        // A no-op when the length is unchanged; the contents and position are kept.
        if (len == buffer.capacity())
            return;

        NativeFloatBuffer newBuffer = BufferUtils.createNativeFloatBuffer(len);

        // Copies min(len, old capacity) floats from index 0. Shrinking 8 to 5 keeps floats 0 to 4;
        // with addLastValues false the new buffer receives nothing.
        if (addLastValues) {
            if (len > buffer.capacity()) {
                for(int i = 0; i < buffer.capacity(); i++)
                    newBuffer.put(buffer.get(i));
            } else if(len < buffer.capacity()){
                for(int i = 0; i < len; i++)
                    newBuffer.put(buffer.get(i));
            }
        }

        // The copy reads from the old buffer, so it can only be destroyed after the loops.
        buffer.destroy();
        buffer = newBuffer;
    }

    public void position(int next_position) {
        buffer.position(next_position);
    }

    public void put(float[] b) {
        buffer.put(b);
    }

    public void put(float b) {
        buffer.put(b);
    }

    public void set(int index, float b) {
        // set repositions the shared buffer to index before writing.
        buffer.position(index);
        buffer.put(b);
    }

    public float get(int index) {
        return buffer.get(index);
    }

    public float[] getBytes() {
        return buffer.toArray();
    }

    public int size() {
        return buffer.capacity();
    }

    public int capacity() {
        return buffer.capacity();
    }

    /**
     * Returns the live buffer. After a resize that buffer has been destroyed and replaced, so
     * callers must fetch it again.
     */
    public NativeFloatBuffer getBuffer() {
        return buffer;
    }

    /**
     * The null check lets destroy be called more than once without touching a released buffer.
     */
    public void destroy(){
        if(buffer != null) {
            buffer.destroy();
            buffer = null;
        }
    }
}
