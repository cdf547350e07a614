/*
 * EntryUtils builds inspector rows whose callbacks read and write the edited object directly, so
 * each redraw shows the object's current value. Number fields go through FloatField adapters,
 * which floatEntry wraps in an InsEntryCallBack. Vector and rotation builders group three such
 * fields, either side by side in a Vector entry or as rows of a card. Reset buttons write a
 * snapshot taken at build time back into the object, then call refreshFromEngine on the three axis
 * entries so their views catch up. Enum, colour and texture entries pass each accepted pick to the
 * listener's set and then call its refresh.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.EntryUtils;

import android.content.Context;

import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsComponent;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion;
import com.valrerix.enginestable.Engines.Engine.Texture.FileTexture;
import com.valrerix.enginestable.Engines.Engine.Texture.Manager.TextureManager;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.Utils.FormatDictionaries;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the usual entries (vectors, rotations, enums, colours, textures, buttons, brushes) bound
 * to the objects they edit.
 */
public abstract class EntryUtils {

    public interface EnumListener {
        void set(Object value);

        /**
         * The builders here call refresh right after every accepted set, never on its own.
         */
        void refresh();
    }

    public interface ColorListener {
        void set(JAVARuntime.Color color);

        void refresh();
    }

    public interface TextureListener {
        void set(JAVARuntime.Texture texture);

        void refresh();
    }

    /** Width in dp of the X/Y/Z titles of a vector. */
    private static final float AXIS_TITTLE_WIDTH = 20f;

    /**
     * FloatField lets floatEntry serve both plain vector axes and the euler getters and setters of
     * a quaternion.
     */
    private interface FloatField {
        float get();

        void set(float value);
    }

    /**
     * A title width of 20 dp applies only to SLFloatWrap, which is used for side-by-side vector
     * slots; 0 keeps the default width.
     */
    private static InsEntry floatEntry(String tittle, InsEntry.Type type, FloatField field) {
        return new InsEntry(new InsEntryCallBack() {
            @Override
            public Variable get() {
                // The float becomes text by string concatenation, for example 1.5f gives "1.5".
                return new Variable("", field.get() + "");
            }

            @Override
            public void set(Variable variable) {
                // A null variable is ignored, so the edited value stays as it was.
                if (variable != null) field.set(variable.float_value);
            }
        }, tittle, type, type == InsEntry.Type.SLFloatWrap ? AXIS_TITTLE_WIDTH : 0f);
    }

    /**
     * The adapter reads and writes the live vector on every call, so changes made elsewhere show
     * on the next read.
     */
    private static FloatField axis(Vector3 vector, int axis) {
        return new FloatField() {
            @Override
            public float get() {
                // Axis 0 is x and 1 is y; any other number, for example 2 or 5, means z.
                return axis == 0 ? vector.x : axis == 1 ? vector.y : vector.z;
            }

            @Override
            public void set(float value) {
                if (axis == 0) vector.x = value;
                else if (axis == 1) vector.y = value;
                else vector.z = value;
            }
        };
    }

    /**
     * Has the views of the first count entries show the engine's value again.
     */
    private static void refreshFromEngine(InsEntry[] entries, int count) {
        // The loop stops at the end of the array even when count is larger, and skips null slots.
        for (int i = 0; i < count && i < entries.length; i++) {
            if (entries[i] != null) entries[i].refreshFromEngine();
        }
    }

    private static void copy(Vector3 from, Vector3 to) {
        to.x = from.x;
        to.y = from.y;
        to.z = from.z;
    }

    /**
     * X, Y and Z of vector side by side.
     */
    public static InsEntry createVector3(String tittle, Vector3 vector) {
        return createVector3(tittle, vector, null);
    }

    /**
     * X, Y and Z of vector side by side, and a reset button ("R") that sets it back to
     * defaultValue when one is given.
     */
    public static InsEntry createVector3(String tittle, Vector3 vector, Vector3 defaultValue) {
        // With a default there are four slots, the fourth for the reset button; otherwise there
        // are three.
        InsEntry entry = new InsEntry(tittle, InsEntry.Type.Vector, new InsEntry[defaultValue != null ? 4 : 3]);
        for (int i = 0; i < 3; i++) {
            entry.vectorEntries[i] = floatEntry(i == 0 ? "X" : i == 1 ? "Y" : "Z", InsEntry.Type.SLFloatWrap, axis(vector, i));
        }
        if (defaultValue != null) {
            // The default is copied into a new vector now, so later changes to defaultValue do not
            // change what reset restores.
            final Vector3 reset = new Vector3(defaultValue.x, defaultValue.y, defaultValue.z);
            entry.vectorEntries[3] = new InsEntry(view -> {
                copy(reset, vector);
                // A count of 3 refreshes only the X, Y and Z slots, not the button.
                refreshFromEngine(entry.vectorEntries, 3);
            }, "R", InsEntry.Type.Button).setVectorEntryWrapContent(true);
        }
        return entry;
    }

    /**
     * A card with X, Y and Z of vector on their own rows and a reset button.
     */
    public static InsEntry createVector3Component(String tittle, Vector3 vector, Vector3 defaultValue) {
        // Each call makes a new editor that starts open, so the card's open state is not kept
        // between rebuilds.
        InsComponent component = new InsComponent(tittle, true, new InspectorEditor(true));
        for (int i = 0; i < 3; i++) {
            component.entries.add(floatEntry(i == 0 ? "X" : i == 1 ? "Y" : "Z", InsEntry.Type.SLFloat, axis(vector, i)));
        }
        if (defaultValue != null) {
            final Vector3 reset = new Vector3(defaultValue.x, defaultValue.y, defaultValue.z);
            component.entries.add(new InsEntry(view -> {
                copy(reset, vector);
                // The axis entries were added first, so the first three array items are X, Y and
                // Z.
                refreshFromEngine(component.entries.toArray(new InsEntry[0]), 3);
            }, "Reset", InsEntry.Type.ButtonMatchParent));
        }
        return new InsEntry(component);
    }

    /**
     * A card editing rotation as euler angles (degrees), with a reset button; editor keeps
     * whether the card is open.
     */
    public static InsEntry createQuaternionComponent(String tittle, Quaternion rotation, Quaternion defaultValue, InspectorEditor editor) {
        // The caller's editor is shared, so the card keeps its open or closed state between
        // redraws.
        InsComponent component = new InsComponent(tittle, true, editor);
        // Each axis reads and writes through the quaternion's euler accessors, not through its raw
        // components.
        component.entries.add(floatEntry("X", InsEntry.Type.SLFloat, new FloatField() {
            @Override
            public float get() {
                return rotation.getEulerX();
            }

            @Override
            public void set(float value) {
                rotation.setEulerX(value);
            }
        }));
        component.entries.add(floatEntry("Y", InsEntry.Type.SLFloat, new FloatField() {
            @Override
            public float get() {
                return rotation.getEulerY();
            }

            @Override
            public void set(float value) {
                rotation.setEulerY(value);
            }
        }));
        component.entries.add(floatEntry("Z", InsEntry.Type.SLFloat, new FloatField() {
            @Override
            public float get() {
                return rotation.getEulerZ();
            }

            @Override
            public void set(float value) {
                rotation.setEulerZ(value);
            }
        }));
        if (defaultValue != null) {
            // reset is filled from defaultValue once here; each click sets the rotation from it.
            final Quaternion reset = new Quaternion();
            reset.set(defaultValue);
            component.entries.add(new InsEntry(view -> {
                rotation.set(reset);
                refreshFromEngine(component.entries.toArray(new InsEntry[0]), 3);
            }, "Reset", InsEntry.Type.ButtonMatchParent));
        }
        return new InsEntry(component);
    }

    /**
     * A dropdown of the constants of enumClass; the picked constant goes to listener.set, then
     * listener.refresh.
     */
    public static InsEntry createEnum(String tittle, Class enumClass, Object current, EnumListener listener) {
        // getEnumConstants gives null when the class is not an enum; the dropdown is then empty
        // and no pick is accepted.
        final Object[] constants = enumClass.getEnumConstants() != null ? enumClass.getEnumConstants() : new Object[0];
        List<String> names = new ArrayList<>();
        for (Object constant : constants) names.add(constant.toString());
        return new InsEntry(new InsEntryCallBack() {
            @Override
            public Variable get() {
                // The callback supplies no value; the label shown comes from current, given below.
                return null;
            }

            @Override
            public void set(Variable variable) {
                if (variable == null) return;
                int index = variable.int_value;
                // An index out of range is dropped, for example 3 with three constants.
                if (index < 0 || index >= constants.length) return;
                listener.set(constants[index]);
                listener.refresh();
            }
        }, current != null ? current.toString() : "", names, InsEntry.Type.SLDropdown, tittle);
    }

    /**
     * A colour swatch editing color in place; listener.set gets the same color, then refresh.
     */
    public static InsEntry createColor(String tittle, JAVARuntime.Color color, ColorListener listener) {
        // A null colour is replaced by a new white one, so edits land there and the listener
        // receives that object.
        final JAVARuntime.Color target = color != null ? color : new JAVARuntime.Color(255, 255, 255);
        return new InsEntry(new InsEntryCallBack() {
            @Override
            public Variable get() {
                return new Variable("", target.instance);
            }

            @Override
            public void set(Variable variable) {
                if (variable == null || variable.color_value == null) return;
                // The picked colour is written into the existing instance, so anyone holding
                // target sees it at once.
                target.instance.set(variable.color_value);
                listener.set(target);
                listener.refresh();
            }
        }, tittle, InsEntry.Type.Color);
    }

    /**
     * A texture file picker; the picked file is loaded and handed to listener.set (null when
     * cleared), then refresh.
     */
    public static InsEntry createTexture(String tittle, JAVARuntime.Texture texture, TextureListener listener) {
        // The one-slot array lets the callback replace the current texture from inside the
        // anonymous class.
        final JAVARuntime.Texture[] current = {texture};
        return new InsEntry(new InsEntryCallBack() {
            @Override
            public Variable get() {
                // Only a FileTexture has a file to show; any other texture, or none, shows an
                // empty path.
                if (current[0] != null && current[0].instance instanceof FileTexture) {
                    return new Variable("", ((FileTexture) current[0].instance).getFile());
                }
                return new Variable("", "");
            }

            @Override
            public void set(Variable variable) {
                if (variable == null) return;
                String path = variable.str_value;
                // A null or empty path clears the texture, so the listener receives null.
                if (path == null || path.isEmpty()) {
                    current[0] = null;
                } else {
                    // Each pick loads the file through TextureManager and converts the result for
                    // the listener.
                    current[0] = TextureManager.loadTexture(path).toJAVARuntime();
                }
                listener.set(current[0]);
                listener.refresh();
            }
        }, tittle, InsEntry.Type.Texture, FormatDictionaries.TEXTURE);
    }

    /**
     * The click ignores the view and calls onClick; the button spans the full width.
     */
    public static InsEntry createButton(String tittle, ButtonListener listener) {
        return new InsEntry(view -> listener.onClick(), tittle, InsEntry.Type.ButtonMatchParent);
    }

    public static InsEntry createBrushEntry(Context context, BrushListener listener) {
        return createBrushEntry(context, null, listener);
    }

    /**
     * The brushes of the engine to pick from; tittle may be null.
     */
    public static InsEntry createBrushEntry(Context context, String tittle, BrushListener listener) {
        // The brush constructor takes no context, so the context is set on the entry afterwards.
        InsEntry entry = new InsEntry(listener, tittle);
        entry.context = context;
        return entry;
    }
}
