/*
 * Exposes an engine Point3 buffer to scripts. Every call forwards to instance, and both
 * constructors end with the engine object pointing back to this wrapper through setRuntime.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-side array of Point3s (such as triangles) packed in a native int buffer, over the
 * engine Point3Buffer in instance.
 */
@ClassCategory(cat = {"Native"})
public class Point3Buffer {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Native.Adapters.Point3Buffer instance;

    @IgnoreAutoComplete
    public Point3Buffer(com.valrerix.enginestable.Engines.Native.Adapters.Point3Buffer instance) {
        this.instance = instance;
        instance.setRuntime(this);
    }

    // Builds an engine buffer with the given capacity and hands it to the linking constructor.
    @MethodArgs(args = {"capacity"})
    public Point3Buffer(int capacity) {
        this(new com.valrerix.enginestable.Engines.Native.Adapters.Point3Buffer(capacity));
    }

    public int capacity() {
        return instance.capacity();
    }

    @MethodArgs(args = {"index"})
    public Point3 get(int index) {
        return instance.get(index);
    }

    @MethodArgs(args = {"index", "value"})
    public void set(int index, Point3 value) {
        instance.set(index, value);
    }

    @MethodArgs(args = {"index", "x", "y", "z"})
    public void set(int index, int x, int y, int z) {
        // Sets a slot from three ints without building a Point3 first.
        instance.set(index, x, y, z);
    }
}
