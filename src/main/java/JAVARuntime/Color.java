/*
 * Script colour backed by a ColorINT. Every constructor funnels into the wrapping one, and the
 * getters and setters forward to instance, so changes show on the shared engine colour.
 * inspectorController lets script fields of type Color be edited and stored: the inspector row
 * edits the field's Color in place, save keeps a clone, and restore wraps a clone of the saved
 * colour.
 */
package JAVARuntime;

import android.content.Context;

import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.valrerix.enginestable.Engines.Engine.ClassInspector.ClassInspectorEntry;
import com.valrerix.enginestable.Engines.Engine.ClassInspector.SlotClassInterface;
import com.valrerix.enginestable.Engines.Engine.ClassInspector.UserPointer;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Utils.Variable;

/**
 * Script-side ARGB colour over the engine ColorINT kept in instance. Int channels are 0..255,
 * float channels 0..1.
 */
@ClassCategory(cat = {"Graphics"})
public class Color {
    @IgnoreAutoComplete
    public ColorINT instance;

    @IgnoreAutoComplete
    public Color(ColorINT instance) {
        // Keeps the given ColorINT as is, so this Color and any other holder of that ColorINT see
        // each other's changes.
        this.instance = instance;
    }

    /**
     * Opaque white.
     */
    public Color() {
        this(new ColorINT(255, 255, 255));
    }

    @MethodArgs(args = {"red", "green", "blue"})
    public Color(int red, int green, int blue) {
        this(new ColorINT(red, green, blue));
    }

    @MethodArgs(args = {"alpha", "red", "green", "blue"})
    public Color(int alpha, int red, int green, int blue) {
        this(new ColorINT(alpha, red, green, blue));
    }

    @MethodArgs(args = {"red", "green", "blue"})
    public Color(float red, float green, float blue) {
        // Float channels go to ColorINT's float constructor, in the 0..1 range the class note
        // gives.
        this(new ColorINT(red, green, blue));
    }

    @IgnoreAutoComplete
    public static ClassInspectorEntry inspectorController() {
        // Keyed on Color.class: inflate builds the inspector row, save and restore convert to and
        // from a Variable, and newInstance fills an empty field.
        return new ClassInspectorEntry(new SlotClassInterface(Color.class) {
            @Override
            protected InsEntry inflate(Context context, String name, final Slot slot) {
                // require(slot) yields the Color held by the field, and the row edits that object
                // rather than a copy.
                final Color value = (Color) require(slot);
                return new InsEntry(new InsEntryCallBack() {
                    @Override
                    public Variable get() {
                        // Hands the live instance to the colour row, so the row shows the current
                        // channels.
                        return new Variable("", value.instance);
                    }

                    @Override
                    public void set(Variable variable) {
                        // A null variable, or one with no colour, is ignored and the field keeps
                        // its value.
                        if (variable != null && variable.color_value != null) {
                            value.instance.set(variable.color_value);
                            // After the channels are copied in place, the same Color is written
                            // back through the slot so the owner's set path also runs.
                            slot.set(value);
                        }
                    }
                }, name, InsEntry.Type.Color);
            }

            @Override
            public Variable save(String name, Object object, UserPointer userPointer) {
                // A null field saves a null colour; otherwise the Variable gets instance.clone()
                // rather than the live instance.
                return new Variable(name, object == null ? null : ((Color) object).instance.clone());
            }

            @Override
            public Object restore(Variable val, UserPointer userPointer) {
                // Only a Color-typed Variable that holds a value restores; anything else gives
                // null.
                if (val.type == Variable.Type.Color && val.color_value != null) {
                    return new Color(val.color_value.clone());
                }
                return null;
            }

            @Override
            public Object newInstance(UserPointer userPointer) {
                // A new field starts as opaque white.
                return new Color();
            }
        });
    }

    public int getRed() {
        return instance.getRed();
    }

    public int getGreen() {
        return instance.getGreen();
    }

    public int getBlue() {
        return instance.getBlue();
    }

    public int getAlpha() {
        return instance.getAlpha();
    }

    public float getFloatRed() {
        return instance.getFRed();
    }

    public float getFloatGreen() {
        return instance.getFGreen();
    }

    public float getFloatBlue() {
        return instance.getFBlue();
    }

    public float getFloatAlpha() {
        return instance.getFAlpha();
    }

    @MethodArgs(args = {"red"})
    public void setRed(int red) {
        instance.setRed(red);
    }

    @MethodArgs(args = {"green"})
    public void setGreen(int green) {
        instance.setGreen(green);
    }

    @MethodArgs(args = {"blue"})
    public void setBlue(int blue) {
        instance.setBlue(blue);
    }

    @MethodArgs(args = {"alpha"})
    public void setAlpha(int alpha) {
        instance.setAlpha(alpha);
    }

    @MethodArgs(args = {"red", "green", "blue", "alpha"})
    public void setFloat(float red, float green, float blue, float alpha) {
        // Sets all four channels at once as floats, alpha included, unlike setFloats.
        instance.setRGBA(red, green, blue, alpha);
    }

    /**
     * Red, green and blue as 0..1 floats; alpha is kept.
     */
    @MethodArgs(args = {"red", "green", "blue"})
    public void setFloats(float red, float green, float blue) {
        instance.setFloats(red, green, blue);
    }

    /**
     * Packed ARGB int, as android.graphics.Color uses.
     */
    public int getInt() {
        // Reads the packed field directly, with no conversion.
        return instance.intColor;
    }

    @MethodArgs(args = {"argb"})
    public void setInt(int argb) {
        instance.set(argb);
    }

    @MethodArgs(args = {"color"})
    public void set(Color color) {
        // Copies another colour's channels into this instance; a null color throws
        // NullPointerException.
        instance.set(color.instance);
    }

    public String getHex() {
        return instance.getHex();
    }

    public Color copy() {
        // Builds a new Color over instance.clone(), so the copy does not share this one's
        // ColorINT.
        return new Color(instance.clone());
    }

    @Override
    public String toString() {
        return instance.toString();
    }
}
