/*
 * Wraps an engine-side int buffer for scripts, and every method forwards to instance. Construction
 * links the engine object back to this wrapper through setRuntime. The size constructor builds a
 * fresh engine buffer and passes it to the linking constructor, so both paths end with the same
 * back link.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-side growable int array kept off the Java heap, over the engine OHIntDataBase in
 * instance.
 */
@ClassCategory(cat = {"Native"})
public class OHIntDataBase {
    // Shared with subclasses such as OH3LevelIntArray, which pass their own engine object in here.
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Native.Adapters.OHIntDataBase instance;

    @IgnoreAutoComplete
    public OHIntDataBase(com.valrerix.enginestable.Engines.Native.Adapters.OHIntDataBase instance) {
        this.instance = instance;
        instance.setRuntime(this);
    }

    @MethodArgs(args = {"size"})
    public OHIntDataBase(int size) {
        this(new com.valrerix.enginestable.Engines.Native.Adapters.OHIntDataBase(size));
    }

    public int capacity() {
        return instance.capacity();
    }

    @MethodArgs(args = {"index"})
    public int get(int index) {
        return instance.get(index);
    }

    @MethodArgs(args = {"index", "value"})
    public void set(int index, int value) {
        instance.set(index, value);
    }

    @MethodArgs(args = {"size"})
    public void resize(int size) {
        instance.resize(size);
    }

    @MethodArgs(args = {"value"})
    public void fill(int value) {
        instance.fill(value);
    }

    public int[] toArray() {
        return instance.getBytes();
    }
}
