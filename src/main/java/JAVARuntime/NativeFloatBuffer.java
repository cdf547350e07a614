/*
 * Exposes an engine native float buffer to scripts, and each call forwards to the wrapped buffer.
 * A buffer can be created empty by capacity or filled from an array, read and written by index or
 * through position and put, copied out with toArray, and released with destroy. OGLES reads the
 * buffer field directly when it binds vertex attributes.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-side float array kept in a direct native buffer (what the OGLES attribute and draw
 * calls take), over the engine NativeFloatBuffer in buffer.
 */
@ClassCategory(cat = {"Native"})
public class NativeFloatBuffer {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer buffer;

    @IgnoreAutoComplete
    public NativeFloatBuffer(com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer buffer) {
        this.buffer = buffer;
        // Gives the engine buffer a reference back to this script wrapper.
        buffer.setRuntime(this);
    }

    @MethodArgs(args = {"capacity"})
    public NativeFloatBuffer(int capacity) {
        // Creates an engine buffer with room for capacity floats.
        this(new com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer(capacity));
    }

    @MethodArgs(args = {"values"})
    public NativeFloatBuffer(float[] values) {
        // Creates an engine buffer from the given values.
        this(new com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer(values));
    }

    public int capacity() {
        return buffer.capacity();
    }

    @MethodArgs(args = {"index"})
    public float get(int index) {
        return buffer.get(index);
    }

    @MethodArgs(args = {"index", "value"})
    public void set(int index, float value) {
        // Writes at an index; bounds are handled by the engine buffer.
        buffer.set(index, value);
    }

    @MethodArgs(args = {"position"})
    public void position(int position) {
        buffer.position(position);
    }

    @MethodArgs(args = {"value"})
    public void put(float value) {
        // Writes at the position set through position rather than at an index.
        buffer.put(value);
    }

    public float[] toArray() {
        return buffer.toArray();
    }

    public void destroy() {
        // Frees the engine buffer, but this wrapper keeps its reference in buffer afterwards.
        buffer.destroy();
    }
}
