/*
 * Gives scripts an integer 3D point and gives the editor a way to show and persist it. Values sit
 * as floats in vector: setters write ints, the getters, equals, copy and toString truncate, and
 * each of the three inspector fields cuts typed floats to ints before storing them.
 * inspectorController's save stores a clone of the vector as a Vector3 variable and restore clones
 * it back, so a saved variable and a live point do not share a vector.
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
 * Integer 3D point for scripts. Its values are kept in the engine Vector3 in vector, so the
 * getters return the stored floats truncated toward zero.
 */
@ClassCategory(cat = {"Math"})
public class Point3 {
    // Public and possibly shared: the Vector3 constructor keeps the given vector, so changes made
    // through either side show in both.
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.Vector.Vector3 vector;

    @IgnoreAutoComplete
    public Point3(com.valrerix.enginestable.Engines.Engine.Vector.Vector3 vector) {
        this.vector = vector;
    }

    public Point3() {
        this(new com.valrerix.enginestable.Engines.Engine.Vector.Vector3());
    }

    @MethodArgs(args = {"x", "y", "z"})
    public Point3(int x, int y, int z) {
        this(new com.valrerix.enginestable.Engines.Engine.Vector.Vector3(x, y, z));
    }

    @IgnoreAutoComplete
    public static ClassInspectorEntry inspectorController() {
        return new ClassInspectorEntry(new SlotClassInterface(Point3.class) {
            @Override
            protected InsEntry inflate(Context context, String name, final Slot slot) {
                final Point3 value = (Point3) require(slot);
                return vectorEntry(name, new String[]{"X", "Y", "Z"}, new FloatAccess[]{
                        new FloatAccess() {
                            public float get() {
                                return value.vector.x;
                            }

                            public void set(float v) {
                                // Casting drops any fraction typed in the editor; for example 2.7
                                // is stored as 2.0 and -2.7 as -2.0.
                                value.vector.x = (int) v;
                            }
                        },
                        new FloatAccess() {
                            public float get() {
                                return value.vector.y;
                            }

                            public void set(float v) {
                                value.vector.y = (int) v;
                            }
                        },
                        new FloatAccess() {
                            public float get() {
                                return value.vector.z;
                            }

                            public void set(float v) {
                                value.vector.z = (int) v;
                            }
                        }}, slot);
            }

            @Override
            public Variable save(String name, Object object, UserPointer userPointer) {
                // A null point saves as a Variable holding a null vector.
                return new Variable(name, object == null ? null : ((Point3) object).vector.clone());
            }

            @Override
            public Object restore(Variable val, UserPointer userPointer) {
                // Anything but a Vector3 variable with a non-null vector gives null, leaving the
                // slot without a point.
                if (val.type == Variable.Type.Vector3 && val.vector3_value != null) {
                    return new Point3(val.vector3_value.clone());
                }
                return null;
            }

            @Override
            public Object newInstance(UserPointer userPointer) {
                return new Point3();
            }
        });
    }

    @HideGetSet
    public int getX() {
        // The cast rounds toward zero, so 2.9 gives 2 and -2.9 gives -2.
        return (int) vector.x;
    }

    @HideGetSet
    @MethodArgs(args = {"x"})
    public void setX(int x) {
        vector.x = x;
    }

    @HideGetSet
    public int getY() {
        return (int) vector.y;
    }

    @HideGetSet
    @MethodArgs(args = {"y"})
    public void setY(int y) {
        vector.y = y;
    }

    @HideGetSet
    public int getZ() {
        return (int) vector.z;
    }

    @HideGetSet
    @MethodArgs(args = {"z"})
    public void setZ(int z) {
        vector.z = z;
    }

    @MethodArgs(args = {"x", "y", "z"})
    public void set(int x, int y, int z) {
        vector.x = x;
        vector.y = y;
        vector.z = z;
    }

    @MethodArgs(args = {"point"})
    public void set(Point3 point) {
        // Copies the raw floats, so any fraction in the other point's vector comes along
        // untruncated.
        vector.x = point.vector.x;
        vector.y = point.vector.y;
        vector.z = point.vector.z;
    }

    /**
     * Adds value to every component.
     */
    @MethodArgs(args = {"value"})
    public Point3 sumLocal(int value) {
        // Adding ints to floats is exact only while values stay within float's 24-bit precision;
        // for example 16777216 + 1 stays 16777216.
        vector.x += value;
        vector.y += value;
        vector.z += value;
        return this;
    }

    @MethodArgs(args = {"point"})
    public Point3 sumLocal(Point3 point) {
        vector.x += point.vector.x;
        vector.y += point.vector.y;
        vector.z += point.vector.z;
        return this;
    }

    @MethodArgs(args = {"point"})
    public boolean equals(Point3 point) {
        // Compares truncated values, so vectors (1.2, 3, 0) and (1.9, 3, 0) count as equal, and a
        // null point gives false.
        return point != null && getX() == point.getX() && getY() == point.getY() && getZ() == point.getZ();
    }

    public Point3 copy() {
        // Builds from the truncated getters, so the copy loses any fraction and gets its own
        // vector.
        return new Point3(getX(), getY(), getZ());
    }

    @Override
    public String toString() {
        // Prints truncated values; for example a vector (1.5, -2.5, 3) shows as (1,-2,3).
        return "(" + getX() + "," + getY() + "," + getZ() + ")";
    }
}
