/*
 * Exposes an engine native int buffer to scripts, and each call forwards to the wrapped buffer. It
 * can be created by capacity or from an array, filled by index or through position and put, copied
 * out, and destroyed. OGLES uses it as the index list for drawTriangles and drawLines, where it
 * issues the element draw.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-side int array kept in a direct native buffer (what the OGLES attribute and draw
 * calls take), over the engine NativeIntBuffer in buffer.
 */
@ClassCategory(cat = {"Native"})
public class NativeIntBuffer {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Native.Base.NativeIntBuffer buffer;

    @IgnoreAutoComplete
    public NativeIntBuffer(com.valrerix.enginestable.Engines.Native.Base.NativeIntBuffer buffer) {
        this.buffer = buffer;
        // Gives the engine buffer a reference back to this script wrapper.
        buffer.setRuntime(this);
    }

    @MethodArgs(args = {"capacity"})
    public NativeIntBuffer(int capacity) {
        // Creates an engine buffer with room for capacity ints.
        this(new com.valrerix.enginestable.Engines.Native.Base.NativeIntBuffer(capacity));
    }

    @MethodArgs(args = {"values"})
    public NativeIntBuffer(int[] values) {
        // Creates an engine buffer from the given values.
        this(new com.valrerix.enginestable.Engines.Native.Base.NativeIntBuffer(values));
    }

    public int capacity() {
        return buffer.capacity();
    }

    @MethodArgs(args = {"index"})
    public int get(int index) {
        return buffer.get(index);
    }

    @MethodArgs(args = {"index", "value"})
    public void set(int index, int value) {
        // Writes at an index; bounds are handled by the engine buffer.
        buffer.set(index, value);
    }

    @MethodArgs(args = {"position"})
    public void position(int position) {
        buffer.position(position);
    }

    @MethodArgs(args = {"value"})
    public void put(int value) {
        // Writes at the position set through position rather than at an index.
        buffer.put(value);
    }

    public int[] toArray() {
        return buffer.toArray();
    }

    public void destroy() {
        // Frees the engine buffer, but this wrapper keeps its reference in buffer afterwards.
        buffer.destroy();
    }
}
