/*
 * Draws an input row that names a variable. While unconnected it shows a variable-picker field;
 * once connected it shows only the label instead. `start` configures both renders, and each
 * `parallelUpdate` makes exactly one of them visible and positions it from `rect`. `getVariable`
 * turns the field's current name into a `ThermalFlowVariable` through the script. The result is
 * cached until the name changes. Saving and code generation both use the bare variable name, or
 * the text "null" when no name is set.
 */
package org.ValreRix.ThermalFlow.BlockEntry;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Input.VOS.Touch;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import org.ValreRix.ThermalFlow.BlockView.Input.TFVariableInputField;
import org.ValreRix.ThermalFlow.BlockView.Text.TFVerticalCenteredTextRender;
import org.ValreRix.ThermalFlow.EditorListener;
import org.ValreRix.ThermalFlow.Rect.MidEntryRect;
import org.ValreRix.ThermalFlow.Theme.ThermalFlowTheme;
import org.ValreRix.ThermalFlow.Variable.ThermalFlowVariable;

public class InVariableEntry extends MidEntry {
    private OHString text = new OHString("name");
    private final TFVerticalCenteredTextRender tittle = new TFVerticalCenteredTextRender();
    private final TFVariableInputField inputField = new TFVariableInputField();
    private boolean showInput = true;

    /**
     * Cached lookup result. `getVariable` clears it whenever the field's name no longer matches it
     * or has become null.
     */
    private ThermalFlowVariable variable = null;

    public InVariableEntry() {
    }

    public InVariableEntry(OHString text) {
        this.text = text;
    }

    @Override
    public void start(EditorListener listener) {
        super.start(listener);
        super.setShowIcon(false);
        ThermalFlowTheme theme = listener.getTheme();

        inputField.start(listener);
        inputField.setFontResolution(12);
        inputField.setFontScale(2.8f);
        // The field's background uses the cyan circle material, while the hidden icon is given the
        // pink one below.
        inputField.setBackgroundMaterial(theme.circleCian.getMaterial());
        super.setIcon(theme.circlePink);

        tittle.start(listener);
        tittle.setResolution(12);
        tittle.setFontScale(2.8f);
    }

    @Override
    public void parallelUpdate(EditorListener listener) {
        super.parallelUpdate(listener);

        // The label and the field are never visible together: the label shows only while the field
        // is hidden by a connection.
        tittle.setVisible(!isInputFieldVisible());
        tittle.setX(rect.x + 5 + getIconWidth());
        tittle.setY(rect.y);
        tittle.setW(rect.w);
        tittle.setH(rect.h);
        tittle.setLayer(rect.layer);
        tittle.setText(text);
        tittle.parallelUpdate(listener);

        inputField.setVisible(isInputFieldVisible());
        // Only the height is passed in. The field sizes its own width, which `measureWidth` reads
        // back through `inputField.measureWidth()`.
        inputField.parallelUpdate(
                rect.x + 5 + getIconWidth(), rect.y - rect.h,
                rect.layer, rect.h,
                listener
        );
    }

    /**
     * Checks the cache first and drops it when the field's name differs from the cached variable's
     * name or is null. It then searches with `findVariableAnywhere` using the listener's provider.
     * For example, if "speed" is cached and the field now holds "temp", the cache is cleared and
     * "temp" is looked up. A lookup that returns null leaves the cache empty, so the search
     * repeats on every call.
     */
    public ThermalFlowVariable getVariable(EditorListener listener) {

        if (variable != null) {
            if (inputField.getVariableName() != null) {
                if (!variable.getName().equals(inputField.getVariableName())) {
                    variable = null;
                }
            } else {
                variable = null;
            }
        }

        // No lookup happens while the field has no name, so the method returns null in that case.
        if (variable == null && inputField.getVariableName() != null) {
            variable = listener.getScript().findVariableAnywhere(listener.getProvider(), inputField.getVariableName());
        }
        return variable;
    }

    public void setVariable(OHString variable) {
        // Only sets the field's name. The cached variable is replaced on the next `getVariable`
        // call.
        inputField.setVariableName(variable);
    }

    @Override
    public int getTouchAreasCount(EditorListener listener) {
        if (isInputFieldVisible()) {
            return 1;
        }
        return 0;
    }

    @Override
    public boolean getTouchArea(int i, MidEntryRect rect, EditorListener listener) {
        if (isInputFieldVisible()) {
            rect.set(inputField.getLastRect());
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchDown(Touch touch, Vector2 droppedMousePosition, int index, EditorListener listener) {
        if (isInputFieldVisible()) {
            // Hands the touch to the field, which handles picking a variable, and reports the
            // touch as consumed.
            inputField.dispatchTouch(listener);
            return true;
        }
        return false;
    }

    private boolean isInputFieldVisible() {
        return showInput && !isConnected();
    }

    public OHString getText() {
        return text;
    }

    public void setText(OHString text) {
        this.text = text;
    }

    @Override
    public void destroy(EditorListener listener) {
        super.destroy(listener);
        inputField.destroy(listener);
        tittle.destroy(listener);
    }

    @Override
    public UnitType getWidthUnit() {
        return UnitType.Size;
    }

    @Override
    public void getExposeValue(OHString output) {
        if (inputField.getVariableName() != null) {
            output.set("" + inputField.getVariableName());
        } else {
            // A missing name is saved as the text "null", which `loadExposedValue` maps back to a
            // null name.
            output.set("null");
        }
    }

    @Override
    public void loadExposedValue(OHString exposedValue) {
        // Turns the saved text "null" back into no selection. Any other text is cloned into the
        // field as the variable name.
        if (exposedValue.equals("null")) {
            inputField.setVariableName((OHString) null);
        } else {
            inputField.setVariableName(exposedValue.clone());
        }
    }

    @Override
    public void getFinalCodeValue(OHString output) {
        if (inputField.getVariableName() != null) {
            // Unlike the string entry, the name is emitted without quotes, so generated code
            // refers to the variable itself.
            output.set("" + inputField.getVariableName());
        } else {
            output.set("null");
        }
    }

    @Override
    public float measureWidth() {
        // Width follows whichever element is visible: the field while unconnected, otherwise the
        // label, plus the base icon and padding width.
        return (isInputFieldVisible() ? inputField.measureWidth() : tittle.measureSizeX()) + super.measureWidth();
    }

    @Override
    public float measureHeight() {
        return 10;
    }

}
