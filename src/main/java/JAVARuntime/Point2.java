/*
 * Gives scripts an integer 2D point and gives the editor a way to show and persist it. Values sit
 * as floats in vector: setters write ints, the getters, equals, copy and toString truncate, and
 * the inspector entry cuts typed floats to ints before storing them. inspectorController's save
 * stores a clone of the vector as a Vector2 variable and restore clones it back, so a saved
 * variable and a live point do not share a vector.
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
 * Integer 2D point for scripts. Its values are kept in the engine Vector2 in vector, so the
 * getters return the stored floats truncated toward zero.
 */
@ClassCategory(cat = {"Math"})
public class Point2 {
    // Public and possibly shared: the Vector2 constructor keeps the given vector, so changes made
    // through either side show in both.
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.Vector.Vector2 vector;

    @IgnoreAutoComplete
    public Point2(com.valrerix.enginestable.Engines.Engine.Vector.Vector2 vector) {
        this.vector = vector;
    }

    public Point2() {
        this(new com.valrerix.enginestable.Engines.Engine.Vector.Vector2());
    }

    @MethodArgs(args = {"x", "y"})
    public Point2(int x, int y) {
        this(new com.valrerix.enginestable.Engines.Engine.Vector.Vector2(x, y));
    }

    @IgnoreAutoComplete
    public static ClassInspectorEntry inspectorController() {
        return new ClassInspectorEntry(new SlotClassInterface(Point2.class) {
            @Override
            protected InsEntry inflate(Context context, String name, final Slot slot) {
                final Point2 value = (Point2) require(slot);
                return vectorEntry(name, new String[]{"X", "Y"}, new FloatAccess[]{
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
                        }}, slot);
            }

            @Override
            public Variable save(String name, Object object, UserPointer userPointer) {
                // A null point saves as a Variable holding a null vector.
                return new Variable(name, object == null ? null : ((Point2) object).vector.clone());
            }

            @Override
            public Object restore(Variable val, UserPointer userPointer) {
                // Anything but a Vector2 variable with a non-null vector gives null, leaving the
                // slot without a point.
                if (val.type == Variable.Type.Vector2 && val.vector2_value != null) {
                    return new Point2(val.vector2_value.clone());
                }
                return null;
            }

            @Override
            public Object newInstance(UserPointer userPointer) {
                return new Point2();
            }
        });
    }

    @HideGetSet
    public int getX() {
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

    @MethodArgs(args = {"x", "y"})
    public void set(int x, int y) {
        vector.x = x;
        vector.y = y;
    }

    @MethodArgs(args = {"point"})
    public void set(Point2 point) {
        // Copies the raw floats, so any fraction in the other point's vector comes along
        // untruncated.
        vector.x = point.vector.x;
        vector.y = point.vector.y;
    }

    /**
     * Adds value to every component.
     */
    @MethodArgs(args = {"value"})
    public Point2 sumLocal(int value) {
        // Adding ints to floats is exact only while values stay within float's 24-bit precision;
        // for example 16777216 + 1 stays 16777216.
        vector.x += value;
        vector.y += value;
        return this;
    }

    @MethodArgs(args = {"point"})
    public Point2 sumLocal(Point2 point) {
        vector.x += point.vector.x;
        vector.y += point.vector.y;
        return this;
    }

    @MethodArgs(args = {"point"})
    public boolean equals(Point2 point) {
        // Compares truncated values, so vectors (1.2, 3) and (1.9, 3) count as equal, and a null
        // point gives false.
        return point != null && getX() == point.getX() && getY() == point.getY();
    }

    public Point2 copy() {
        // Builds from the truncated getters, so the copy loses any fraction and gets its own
        // vector.
        return new Point2(getX(), getY());
    }

    @Override
    public String toString() {
        return "(" + getX() + "," + getY() + ")";
    }
}
