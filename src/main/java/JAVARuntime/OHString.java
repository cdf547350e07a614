/*
 * Gives scripts a string API whose text lives in the engine OHString held in instance, and each
 * method forwards there. Methods that yield new text (concat, substring, copy) wrap the engine
 * result in a fresh OHString, whose constructor links it back with setRuntime. set and concatLocal
 * change this object's own text in place.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-side text kept off the Java heap, over the engine OHString in instance.
 */
@ClassCategory(cat = {"Native"})
public class OHString {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Native.OHString.OHString instance;

    // Every constructor ends here, so each wrapper registers itself on its engine string.
    @IgnoreAutoComplete
    public OHString(com.valrerix.enginestable.Engines.Native.OHString.OHString instance) {
        this.instance = instance;
        instance.setRuntime(this);
    }

    public OHString() {
        this(new com.valrerix.enginestable.Engines.Native.OHString.OHString());
    }

    @MethodArgs(args = {"text"})
    public OHString(String text) {
        this(new com.valrerix.enginestable.Engines.Native.OHString.OHString(text));
    }

    public int length() {
        return instance.length();
    }

    @MethodArgs(args = {"index"})
    public char charAt(int index) {
        return instance.charAt(index);
    }

    @MethodArgs(args = {"text"})
    public void set(String text) {
        instance.set(text);
    }

    @MethodArgs(args = {"text"})
    public void concatLocal(String text) {
        instance.concatLocal(text);
    }

    @MethodArgs(args = {"text"})
    public OHString concat(String text) {
        return new OHString(instance.concat(text));
    }

    // Overloads rather than overrides Object.equals because it takes a String, so comparing two
    // OHString objects with equals falls back to the inherited identity check.
    @MethodArgs(args = {"text"})
    public boolean equals(String text) {
        return instance.equals(text);
    }

    @MethodArgs(args = {"text"})
    public boolean contains(String text) {
        return instance.contains(text);
    }

    @MethodArgs(args = {"text"})
    public int indexOf(String text) {
        return instance.indexOf(text);
    }

    @MethodArgs(args = {"beginIndex", "endIndex"})
    public OHString substring(int beginIndex, int endIndex) {
        return new OHString(instance.substring(beginIndex, endIndex));
    }

    public boolean isEmpty() {
        return instance.isEmpty();
    }

    public OHString copy() {
        return new OHString(instance.clone());
    }

    @Override
    public String toString() {
        return instance.toString();
    }
}
