/*
 * Stores a width-by-height grid of floats in one row-major array, where cell (x, y) sits at index
 * y * width + x. get and set check bounds first. resize copies the overlapping top-left block into
 * a new array. toString and parse turn the grid into and back from width;height;values text.
 * inspectorController plugs the class into the editor inspector: two fields edit width and height
 * through resize, and a slot is saved and restored through toString and parse.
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
 * A 2D grid of floats (width x height), such as a height or weight map. The inspector edits its
 * size; resizing keeps the values that still fit.
 */
@ClassCategory(cat = {"Math"})
public class Map2 {
    private int width;
    private int height;
    // Always holds exactly width * height cells, row by row; resize replaces it as a whole.
    private float[] values;

    public Map2() {
        this(1, 1);
    }

    @MethodArgs(args = {"width", "height"})
    public Map2(int width, int height) {
        // Negative sizes clamp to 0, which gives a zero-length array, and then every get or set
        // throws.
        this.width = java.lang.Math.max(0, width);
        this.height = java.lang.Math.max(0, height);
        // One float per cell, each starting at 0.
        this.values = new float[this.width * this.height];
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @MethodArgs(args = {"x", "y"})
    public float get(int x, int y) {
        check(x, y);
        // Row-major indexing: in a 4 x 3 map, (1, 2) reads index 2 * 4 + 1 = 9.
        return values[y * width + x];
    }

    @MethodArgs(args = {"x", "y", "value"})
    public void set(int x, int y, float value) {
        check(x, y);
        values[y * width + x] = value;
    }

    @MethodArgs(args = {"value"})
    public void fill(float value) {
        // Sets every cell and leaves the size unchanged.
        java.util.Arrays.fill(values, value);
    }

    @MethodArgs(args = {"width", "height"})
    public void resize(int newWidth, int newHeight) {
        // Uses the same clamping as the constructor, so resize(-1, 5) gives a 0 x 5 map with no
        // cells.
        newWidth = java.lang.Math.max(0, newWidth);
        newHeight = java.lang.Math.max(0, newHeight);
        float[] resized = new float[newWidth * newHeight];
        // Only the overlap of the old and new sizes is copied, and new cells stay 0. For example,
        // resizing 3 x 2 to 2 x 4 copies columns 0-1 of rows 0-1, and rows 2-3 are zero.
        for (int y = 0; y < java.lang.Math.min(height, newHeight); y++) {
            for (int x = 0; x < java.lang.Math.min(width, newWidth); x++) {
                // Each side uses its own width as the row stride, because the stride changes when
                // the width does.
                resized[y * newWidth + x] = values[y * width + x];
            }
        }
        // The fields change only after the copy, because the loop reads the old width and values.
        width = newWidth;
        height = newHeight;
        values = resized;
    }

    private void check(int x, int y) {
        // Each coordinate must lie in [0, size), and the message names both the point and the
        // size.
        if (x < 0 || x >= width || y < 0 || y >= height) {
            throw new IndexOutOfBoundsException("(" + x + ", " + y + ") outside " + width + " x " + height);
        }
    }

    /**
     * width;height;v0,v1,... row by row.
     */
    @Override
    public String toString() {
        // A 2 x 1 map holding 1 and 2.5 gives 2;1;1.0,2.5, and a map with no cells ends in a bare
        // ';'.
        StringBuilder builder = new StringBuilder().append(width).append(';').append(height).append(';');
        for (int i = 0; i < values.length; i++) {
            builder.append(i == 0 ? "" : ",").append(values[i]);
        }
        return builder.toString();
    }

    /**
     * Reads what toString wrote; null when the text is not such a map.
     */
    @MethodArgs(args = {"text"})
    public static Map2 parse(String text) {
        if (text == null) {
            return null;
        }
        // The -1 limit keeps the trailing empty part, so 0;0; still splits into three parts and
        // parses as an empty map.
        String[] parts = text.split(";", -1);
        if (parts.length != 3) {
            return null;
        }
        try {
            // Sizes pass through the constructor's clamping, so -1;2; parses as a 0 x 2 map.
            Map2 map = new Map2(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
            // Splitting an empty string gives one empty element, so it becomes no numbers here to
            // match a map with zero cells.
            String[] numbers = parts[2].isEmpty() ? new String[0] : parts[2].split(",");
            // The number count must equal width * height, so 2;2;1,2,3 returns null.
            if (numbers.length != map.values.length) {
                return null;
            }
            for (int i = 0; i < numbers.length; i++) {
                map.values[i] = Float.parseFloat(numbers[i]);
            }
            return map;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @IgnoreAutoComplete
    public static ClassInspectorEntry inspectorController() {
        return new ClassInspectorEntry(new SlotClassInterface(Map2.class) {
            @Override
            protected InsEntry inflate(Context context, String name, final Slot slot) {
                // Gets the Map2 held by the slot through require; both fields below close over
                // this one map.
                final Map2 map = (Map2) require(slot);
                return vectorEntry(name, new String[]{"W", "H"}, new FloatAccess[]{
                        new FloatAccess() {
                            public float get() {
                                // The int size is shown as a float because vectorEntry takes
                                // FloatAccess fields.
                                return map.width;
                            }

                            public void set(float v) {
                                // The cast truncates the typed value, so 3.7 becomes width 3.
                                // resize keeps the height and the values that still fit.
                                map.resize((int) v, map.height);
                            }
                        },
                        new FloatAccess() {
                            public float get() {
                                return map.height;
                            }

                            public void set(float v) {
                                map.resize(map.width, (int) v);
                            }
                        }}, slot);
            }

            @Override
            public Variable save(String name, Object object, UserPointer userPointer) {
                // Saves the toString text, or a null string when there is no object.
                return new Variable(name, object == null ? null : object.toString());
            }

            @Override
            public Object restore(Variable val, UserPointer userPointer) {
                // Reads the text back with parse, so text that is not a map restores as null.
                return parse(val.str_value);
            }

            @Override
            public Object newInstance(UserPointer userPointer) {
                // A new slot starts as a 1 x 1 map holding 0.
                return new Map2();
            }
        });
    }
}
