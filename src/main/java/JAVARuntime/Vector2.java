/*
 * Gives scripts a 2D vector that wraps an engine Vector2. Arithmetic methods without "Local" wrap
 * the engine's result in a new Vector2, while the Local methods change the wrapped vector and
 * return this for chaining. The component accessors read and write instance.x and instance.y
 * directly and make no engine-thread check. inspectorController lets the inspector edit X and Y in
 * place and saves and restores clones of the engine vector.
 */
package JAVARuntime;

import android.content.Context;

import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.valrerix.enginestable.Engines.Engine.ClassInspector.ClassInspectorEntry;
import com.valrerix.enginestable.Engines.Engine.ClassInspector.SlotClassInterface;
import com.valrerix.enginestable.Engines.Engine.ClassInspector.UserPointer;
import com.valrerix.enginestable.Engines.Utils.Variable;

/**
 * Script-side 2D vector over the engine Vector2 kept in instance. Methods without "Local" return
 * a new vector.
 */
@ClassCategory(cat = {"Math"})
public class Vector2 {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.Vector.Vector2 instance;

    @IgnoreAutoComplete
    public Vector2(com.valrerix.enginestable.Engines.Engine.Vector.Vector2 instance) {
        this.instance = instance;
    }

    public Vector2() {
        this(new com.valrerix.enginestable.Engines.Engine.Vector.Vector2());
    }

    @MethodArgs(args = {"value"})
    public Vector2(float value) {
        this(new com.valrerix.enginestable.Engines.Engine.Vector.Vector2(value));
    }

    @MethodArgs(args = {"x", "y"})
    public Vector2(float x, float y) {
        this(new com.valrerix.enginestable.Engines.Engine.Vector.Vector2(x, y));
    }

    @MethodArgs(args = {"vector"})
    public Vector2(Vector2 vector) {
        // Clones the engine vector, so the new wrapper and the source never share state.
        this(vector.instance.clone());
    }

    @IgnoreAutoComplete
    public static ClassInspectorEntry inspectorController() {
        return new ClassInspectorEntry(new SlotClassInterface(Vector2.class) {
            @Override
            protected InsEntry inflate(Context context, String name, final Slot slot) {
                final Vector2 value = (Vector2) require(slot);
                // Both FloatAccess objects read and write the same engine vector captured in
                // value. Inspector edits therefore change the script's vector in place rather than
                // replacing it.
                return vectorEntry(name, new String[]{"X", "Y"}, new FloatAccess[]{
                        new FloatAccess() {
                            public float get() {
                                return value.instance.x;
                            }

                            public void set(float v) {
                                value.instance.x = v;
                            }
                        },
                        new FloatAccess() {
                            public float get() {
                                return value.instance.y;
                            }

                            public void set(float v) {
                                value.instance.y = v;
                            }
                        }}, slot);
            }

            @Override
            public Variable save(String name, Object object, UserPointer userPointer) {
                // Stores a clone, so later edits to the script vector do not change the saved
                // Variable. A null object saves a null vector.
                return new Variable(name, object == null ? null : ((Vector2) object).instance.clone());
            }

            @Override
            public Object restore(Variable val, UserPointer userPointer) {
                // Restores only from a Vector2-typed variable with a non-null vector, and clones
                // it so the restored vector does not share state with the variable.
                if (val.type == Variable.Type.Vector2 && val.vector2_value != null) {
                    return new Vector2(val.vector2_value.clone());
                }
                return null;
            }

            @Override
            public Object newInstance(UserPointer userPointer) {
                // A new slot starts with a vector from the no-argument constructor instead of
                // null.
                return new Vector2();
            }
        });
    }

    @HideGetSet
    public float getX() {
        return instance.x;
    }

    @HideGetSet
    @MethodArgs(args = {"x"})
    public void setX(float x) {
        instance.x = x;
    }

    @HideGetSet
    public float getY() {
        return instance.y;
    }

    @HideGetSet
    @MethodArgs(args = {"y"})
    public void setY(float y) {
        instance.y = y;
    }

    @MethodArgs(args = {"x", "y"})
    public void set(float x, float y) {
        // Copies the values into the existing engine vector, so any other holder of instance sees
        // the change.
        instance.set(x, y);
    }

    @MethodArgs(args = {"vector"})
    public void set(Vector2 vector) {
        // Copies the components of vector into this one; the two wrappers still do not share state
        // afterwards.
        instance.set(vector.instance);
    }

    @MethodArgs(args = {"vector"})
    public Vector2 add(Vector2 vector) {
        return new Vector2(instance.add(vector.instance));
    }

    @MethodArgs(args = {"vector"})
    public Vector2 sub(Vector2 vector) {
        // Subtraction maps to the engine vector's remove method.
        return new Vector2(instance.remove(vector.instance));
    }

    @MethodArgs(args = {"value"})
    public Vector2 mul(float value) {
        return new Vector2(instance.multiply(value));
    }

    @MethodArgs(args = {"vector"})
    public Vector2 mul(Vector2 vector) {
        return new Vector2(instance.multiply(vector.instance));
    }

    @MethodArgs(args = {"value"})
    public Vector2 div(float value) {
        return new Vector2(instance.divide(value));
    }

    @MethodArgs(args = {"vector"})
    public Vector2 addLocal(Vector2 vector) {
        instance.addLocal(vector.instance);
        // Returning this allows chaining: v.addLocal(a).mulLocal(2) leaves v holding (v + a) * 2.
        return this;
    }

    @MethodArgs(args = {"value"})
    public Vector2 mulLocal(float value) {
        instance.mulLocal(value);
        return this;
    }

    public Vector2 normalize() {
        return new Vector2(instance.normalize());
    }

    public Vector2 normalizeLocal() {
        instance.normalizeLocal();
        // Changes this vector in place, unlike normalize, which wraps its result in a new Vector2.
        return this;
    }

    public float length() {
        return instance.length();
    }

    @MethodArgs(args = {"vector"})
    public float distance(Vector2 vector) {
        return instance.distance(vector.instance);
    }

    @MethodArgs(args = {"vector"})
    public float dot(Vector2 vector) {
        return instance.dot(vector.instance);
    }

    @MethodArgs(args = {"vector"})
    public boolean equals(Vector2 vector) {
        // Returns false for null. This overloads equals(Vector2) rather than overriding
        // equals(Object), so code calling equals(Object), such as Java collections, still compares
        // by identity.
        return vector != null && instance.equally(vector.instance);
    }

    public Vector2 copy() {
        // Same as the copy constructor: a new wrapper around a clone of the engine vector.
        return new Vector2(instance.clone());
    }

    @Override
    public String toString() {
        return instance.toString();
    }
}
