/*
 * Indexed access to a buffer of 3D vectors for scripts. Each call forwards to the engine buffer in
 * instance, wrapping returned engine objects as script types and unwrapping Vector3 arguments.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-side array of Vector3s packed in a native float buffer, over the engine Vector3Buffer in
 * instance.
 */
@ClassCategory(cat = {"Native"})
public class Vector3Buffer {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Native.Adapters.Vector3Buffer instance;

    @IgnoreAutoComplete
    public Vector3Buffer(com.valrerix.enginestable.Engines.Native.Adapters.Vector3Buffer instance) {
        this.instance = instance;
        // Registers this wrapper on the engine buffer. The capacity constructor gets here through
        // this(...).
        instance.setRuntime(this);
    }

    @MethodArgs(args = {"capacity"})
    public Vector3Buffer(int capacity) {
        this(new com.valrerix.enginestable.Engines.Native.Adapters.Vector3Buffer(capacity));
    }

    public int capacity() {
        return instance.capacity();
    }

    @MethodArgs(args = {"index"})
    public Vector3 get(int index) {
        // Each call builds a new Vector3 wrapper around what the engine returns for index.
        return new Vector3(instance.get(index));
    }

    @MethodArgs(args = {"index", "value"})
    public void set(int index, Vector3 value) {
        // Passes the argument's engine vector, so a null value throws NullPointerException before
        // the engine is called. The x, y, z overload needs no wrapper.
        instance.set(index, value.instance);
    }

    @MethodArgs(args = {"index", "x", "y", "z"})
    public void set(int index, float x, float y, float z) {
        instance.set(index, x, y, z);
    }

    public NativeFloatBuffer getBuffer() {
        return instance.getBuffer().toJAVARuntime();
    }
}
