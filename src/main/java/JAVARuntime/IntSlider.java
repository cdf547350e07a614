/*
 * Stores an integer limited to a range and tells the inspector how to show and persist it. The
 * constructor and setRange set the bounds first and then run the current value through setValue's
 * clamp. inspectorController supplies a slot handler with four parts. inflate builds a slider
 * entry bound to the instance. save writes "value;min;max" into the string field. restore parses
 * that text back. newInstance gives the default 0 in [0, 1].
 */
package JAVARuntime;

import android.content.Context;

import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.valrerix.enginestable.Engines.Engine.ClassInspector.ClassInspectorEntry;
import com.valrerix.enginestable.Engines.Engine.ClassInspector.SlotClassInterface;
import com.valrerix.enginestable.Engines.Engine.ClassInspector.UserPointer;
import com.valrerix.enginestable.Engines.Utils.Variable;

/**
 * A int value with a range, which the inspector shows as a slider. setValue keeps it within
 * [min, max].
 */
@ClassCategory(cat = {"Inspector"})
public class IntSlider {
    private int value;
    private int min;
    private int max;

    public IntSlider() {
        // Default slider: value 0 within 0 to 1.
        this(0, 0, 1);
    }

    @MethodArgs(args = {"value", "min", "max"})
    public IntSlider(int value, int min, int max) {
        this.min = min;
        this.max = max;
        // Bounds are assigned before setValue so the clamp uses them. Otherwise the clamp would
        // run against the zero defaults and force the value to 0.
        setValue(value);
    }

    public int getValue() {
        return value;
    }

    @MethodArgs(args = {"value"})
    public void setValue(int value) {
        // Clamp example with min 0 and max 10: 15 becomes 10 and -3 becomes 0. If min is above
        // max, min wins; with the range 5 to 2, every input gives 5.
        this.value = java.lang.Math.max(min, java.lang.Math.min(max, value));
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    @MethodArgs(args = {"min", "max"})
    public void setRange(int min, int max) {
        this.min = min;
        this.max = max;
        // Re-clamps the current value into the new range; for example, 8 becomes 5 when the range
        // changes to 0..5.
        setValue(value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }

    @IgnoreAutoComplete
    public static ClassInspectorEntry inspectorController() {
        return new ClassInspectorEntry(new SlotClassInterface(IntSlider.class) {
            @Override
            protected InsEntry inflate(Context context, String name, final Slot slot) {
                final IntSlider slider = (IntSlider) require(slot);
                return new InsEntry(new InsEntryCallBack() {
                    @Override
                    public Variable get() {
                        return new Variable("", slider.getValue());
                    }

                    @Override
                    public void set(Variable variable) {
                        // Null or null-valued input is ignored. Otherwise the value is clamped
                        // through setValue, and the same slider object is stored back in the slot.
                        if (variable != null && !variable.isNull()) {
                            slider.setValue(variable.int_value);
                            slot.set(slider);
                        }
                    }
                }, name, InsEntry.Type.SLIntSlider, slider.min, slider.max, 0);
            }

            @Override
            public Variable save(String name, Object object, UserPointer userPointer) {
                if (object == null) {
                    // A null field is saved as nothing.
                    return null;
                }
                IntSlider slider = (IntSlider) object;
                Variable variable = new Variable(name, slider.getValue());
                // The string part carries the bounds as well; for example, value 3 in 0..10 is
                // saved as "3;0;10".
                variable.str_value = slider.getValue() + ";" + slider.min + ";" + slider.max;
                return variable;
            }

            /**
             * Reads back value;min;max as save wrote it.
             */
            @Override
            public Object restore(Variable val, UserPointer userPointer) {
                if (val.str_value == null) {
                    return null;
                }
                String[] parts = val.str_value.split(";");
                // Text without exactly three parts, such as a single number, restores as null
                // rather than a guessed slider.
                if (parts.length != 3) {
                    return null;
                }
                try {
                    // Each part is parsed as a double and cast, so "3.0" reads as 3 and "3.7"
                    // truncates to 3. The constructor then clamps a stored value that lies outside
                    // its bounds.
                    return new IntSlider((int) Double.parseDouble(parts[0]), (int) Double.parseDouble(parts[1]), (int) Double.parseDouble(parts[2]));
                } catch (NumberFormatException e) {
                    // A part that is not a number also restores as null.
                    return null;
                }
            }

            @Override
            public Object newInstance(UserPointer userPointer) {
                return new IntSlider();
            }
        });
    }
}
