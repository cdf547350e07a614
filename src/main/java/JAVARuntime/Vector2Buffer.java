/*
 * Indexed access to a buffer of 2D vectors for scripts. Each call forwards to the engine buffer
 * held in instance, wrapping what it returns as script types and unwrapping Vector2 arguments to
 * their engine objects.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-side array of Vector2s packed in a native float buffer, over the engine Vector2Buffer in
 * instance.
 */
@ClassCategory(cat = {"Native"})
public class Vector2Buffer {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Native.Adapters.Vector2Buffer instance;

    @IgnoreAutoComplete
    public Vector2Buffer(com.valrerix.enginestable.Engines.Native.Adapters.Vector2Buffer instance) {
        this.instance = instance;
        // Links the engine buffer back to this wrapper. The capacity constructor also reaches this
        // line, through this(...).
        instance.setRuntime(this);
    }

    @MethodArgs(args = {"capacity"})
    public Vector2Buffer(int capacity) {
        this(new com.valrerix.enginestable.Engines.Native.Adapters.Vector2Buffer(capacity));
    }

    public int capacity() {
        return instance.capacity();
    }

    @MethodArgs(args = {"index"})
    public Vector2 get(int index) {
        // Builds a new Vector2 wrapper on every call, around whatever the engine returns for
        // index.
        return new Vector2(instance.get(index));
    }

    @MethodArgs(args = {"index", "value"})
    public void set(int index, Vector2 value) {
        // Passes the argument's engine vector, so a null value throws NullPointerException before
        // the engine is called.
        instance.set(index, value.instance);
    }

    @MethodArgs(args = {"index", "x", "y"})
    public void set(int index, float x, float y) {
        instance.set(index, x, y);
    }

    public NativeFloatBuffer getBuffer() {
        return instance.getBuffer().toJAVARuntime();
    }
}
