/*
 * Lets scripts do 3D vector math by delegating every operation to the engine vector in instance.
 * Each constructor ends in the one that stores the engine vector and registers this wrapper on it
 * through setRuntime. Arithmetic without the Local suffix wraps whatever the engine call returns.
 * Local methods call the engine's in-place counterpart and return this, so calls can be chained.
 * inspectorController supplies the editor slot that edits X, Y and Z and that saves or restores
 * the vector as a Variable.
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
 * Script-side 3D vector over the engine Vector3 kept in instance: wrappers made from the same
 * engine vector see each other's changes. Methods without "Local" return a new vector.
 */
@ClassCategory(cat = {"Math"})
public class Vector3 {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.Vector.Vector3 instance;

    @IgnoreAutoComplete
    public Vector3(com.valrerix.enginestable.Engines.Engine.Vector.Vector3 instance) {
        this.instance = instance;
        // Every public constructor funnels through here, so each wrapper is registered with its
        // engine vector before it is used.
        instance.setRuntime(this);
    }

    public Vector3() {
        this(new com.valrerix.enginestable.Engines.Engine.Vector.Vector3());
    }

    @MethodArgs(args = {"value"})
    public Vector3(float value) {
        this(new com.valrerix.enginestable.Engines.Engine.Vector.Vector3(value));
    }

    @MethodArgs(args = {"x", "y", "z"})
    public Vector3(float x, float y, float z) {
        this(new com.valrerix.enginestable.Engines.Engine.Vector.Vector3(x, y, z));
    }

    @MethodArgs(args = {"vector"})
    public Vector3(Vector3 vector) {
        // Wraps the clone of the other vector's engine object rather than that object itself.
        // Passing null throws NullPointerException when instance is read.
        this(vector.instance.clone());
    }

    @IgnoreAutoComplete
    public static ClassInspectorEntry inspectorController() {
        // Builds the inspector entry for Vector3 slots. The anonymous SlotClassInterface covers
        // drawing the fields, saving, restoring and creating a default value.
        return new ClassInspectorEntry(new SlotClassInterface(Vector3.class) {
            @Override
            protected InsEntry inflate(Context context, String name, final Slot slot) {
                // The accessors below capture this wrapper and read or write its engine vector's
                // fields directly. Inspector edits therefore change the slot's vector in place
                // rather than replacing it.
                final Vector3 value = (Vector3) require(slot);
                // Labels and accessors are matched by position: label X goes with the first
                // accessor, Y with the second and Z with the third.
                return vectorEntry(name, new String[]{"X", "Y", "Z"}, new FloatAccess[]{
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
                        },
                        new FloatAccess() {
                            public float get() {
                                return value.instance.z;
                            }

                            public void set(float v) {
                                value.instance.z = v;
                            }
                        }}, slot);
            }

            @Override
            public Variable save(String name, Object object, UserPointer userPointer) {
                // A null slot value is saved as a Variable holding null. Otherwise the engine
                // vector is cloned before it is stored.
                return new Variable(name, object == null ? null : ((Vector3) object).instance.clone());
            }

            @Override
            public Object restore(Variable val, UserPointer userPointer) {
                // Only a Vector3-typed Variable with a non-null value restores. Any other type, or
                // a saved null, restores as null, so a vector saved from a null slot comes back
                // null.
                if (val.type == Variable.Type.Vector3 && val.vector3_value != null) {
                    return new Vector3(val.vector3_value.clone());
                }
                return null;
            }

            @Override
            public Object newInstance(UserPointer userPointer) {
                // A new slot starts with the vector made by the no-argument constructor.
                return new Vector3();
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

    @HideGetSet
    public float getZ() {
        return instance.z;
    }

    @HideGetSet
    @MethodArgs(args = {"z"})
    public void setZ(float z) {
        instance.z = z;
    }

    @MethodArgs(args = {"x", "y", "z"})
    public void set(float x, float y, float z) {
        instance.set(x, y, z);
    }

    @MethodArgs(args = {"vector"})
    public void set(Vector3 vector) {
        instance.set(vector.instance);
    }

    @MethodArgs(args = {"value"})
    public void set(float value) {
        instance.set(value);
    }

    // Non-Local operations wrap the engine call's return value in a fresh Vector3, whose
    // constructor registers it on that engine object.
    @MethodArgs(args = {"vector"})
    public Vector3 add(Vector3 vector) {
        return new Vector3(instance.add(vector.instance));
    }

    @MethodArgs(args = {"value"})
    public Vector3 add(float value) {
        return new Vector3(instance.add(value));
    }

    @MethodArgs(args = {"x", "y", "z"})
    public Vector3 add(float x, float y, float z) {
        return new Vector3(instance.add(x, y, z));
    }

    @MethodArgs(args = {"vector"})
    public Vector3 sub(Vector3 vector) {
        return new Vector3(instance.sub(vector.instance));
    }

    @MethodArgs(args = {"value"})
    public Vector3 sub(float value) {
        return new Vector3(instance.sub(value));
    }

    @MethodArgs(args = {"vector"})
    public Vector3 mul(Vector3 vector) {
        return new Vector3(instance.mul(vector.instance));
    }

    @MethodArgs(args = {"value"})
    public Vector3 mul(float value) {
        return new Vector3(instance.mul(value));
    }

    @MethodArgs(args = {"vector"})
    public Vector3 div(Vector3 vector) {
        return new Vector3(instance.div(vector.instance));
    }

    @MethodArgs(args = {"value"})
    public Vector3 div(float value) {
        return new Vector3(instance.div(value));
    }

    @MethodArgs(args = {"vector"})
    public Vector3 addLocal(Vector3 vector) {
        instance.addLocal(vector.instance);
        // Returns this instead of a new wrapper, so a.addLocal(b).mulLocal(2) changes a and yields
        // a.
        return this;
    }

    @MethodArgs(args = {"x", "y", "z"})
    public Vector3 addLocal(float x, float y, float z) {
        instance.addLocal(x, y, z);
        return this;
    }

    @MethodArgs(args = {"vector"})
    public Vector3 subLocal(Vector3 vector) {
        instance.subLocal(vector.instance);
        return this;
    }

    @MethodArgs(args = {"vector"})
    public Vector3 mulLocal(Vector3 vector) {
        instance.mulLocal(vector.instance);
        return this;
    }

    @MethodArgs(args = {"value"})
    public Vector3 mulLocal(float value) {
        instance.mulLocal(value);
        return this;
    }

    @MethodArgs(args = {"value"})
    public Vector3 divLocal(float value) {
        instance.divLocal(value);
        return this;
    }

    public Vector3 normalize() {
        return new Vector3(instance.normalize());
    }

    public Vector3 normalizeLocal() {
        instance.normalizeLocal();
        return this;
    }

    public float length() {
        return instance.length();
    }

    public float sqrtLength() {
        return instance.sqrtLength();
    }

    @MethodArgs(args = {"vector"})
    public float distance(Vector3 vector) {
        return instance.distance(vector.instance);
    }

    @MethodArgs(args = {"vector"})
    public float sqrtDistance(Vector3 vector) {
        return instance.sqrtDistance(vector.instance);
    }

    @MethodArgs(args = {"vector"})
    public float dot(Vector3 vector) {
        return instance.dot(vector.instance);
    }

    @MethodArgs(args = {"vector"})
    public Vector3 cross(Vector3 vector) {
        return new Vector3(instance.cross(vector.instance));
    }

    @MethodArgs(args = {"target", "amount"})
    public void lerp(Vector3 target, float amount) {
        // Returns nothing. Whatever the engine's lerp changes, it changes on this vector's own
        // engine object, so read the result from this vector afterwards.
        instance.lerp(target.instance, amount);
    }

    @MethodArgs(args = {"vector"})
    public boolean equals(Vector3 vector) {
        // Overloads Object.equals rather than overriding it, so equals(Object) and hash-based
        // collections still compare by identity. A null argument gives false before instance is
        // read, and the engine's equally decides the rest.
        return vector != null && instance.equally(vector.instance);
    }

    public Vector3 copy() {
        return new Vector3(instance.clone());
    }

    public static Vector3 zero() {
        // zero and one build a new engine vector on every call, so callers may modify the result
        // freely. up, forward and right wrap whatever the engine's static of the same name
        // returns.
        return new Vector3();
    }

    public static Vector3 one() {
        return new Vector3(1);
    }

    public static Vector3 up() {
        return new Vector3(com.valrerix.enginestable.Engines.Engine.Vector.Vector3.up());
    }

    public static Vector3 forward() {
        return new Vector3(com.valrerix.enginestable.Engines.Engine.Vector.Vector3.forward());
    }

    public static Vector3 right() {
        return new Vector3(com.valrerix.enginestable.Engines.Engine.Vector.Vector3.right());
    }

    @Override
    public String toString() {
        // The text comes from the engine vector. toString(decimals) passes the decimal count
        // through unchanged.
        return instance.toString();
    }

    @MethodArgs(args = {"decimals"})
    public String toString(int decimals) {
        return instance.toString(decimals);
    }
}
