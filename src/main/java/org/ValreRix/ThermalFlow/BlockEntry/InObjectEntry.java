/*
 * Shows a labelled row where the user picks a script variable by name for a parameter of the
 * expected class cls, and resolves that name to a variable on every update. parallelUpdate drives
 * the work: it lays out the label and calls getVariable to look the name up through the listener's
 * script and provider. When the variable's type cannot be assigned to cls, it clears the choice
 * and shows a toast; an accepted variable's name is cached in selectedVarName. getFinalCodeValue
 * reads that cache, so it reflects the last parallelUpdate, while the exposed value is the raw
 * name held by the input field, with "null" meaning no choice. start() must run first to start the
 * child views.
 */
package org.ValreRix.ThermalFlow.BlockEntry;

import android.widget.Toast;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Input.VOS.Touch;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import org.ValreRix.ThermalFlow.BlockView.Input.TFVariableInputField;
import org.ValreRix.ThermalFlow.BlockView.Text.TFVerticalCenteredTextRender;
import org.ValreRix.ThermalFlow.EditorListener;
import org.ValreRix.ThermalFlow.Rect.MidEntryRect;
import org.ValreRix.ThermalFlow.Theme.ThermalFlowTheme;
import org.ValreRix.ThermalFlow.Variable.ThermalFlowVariable;

public class InObjectEntry extends MidEntry {

    private OHString text = new OHString("name");
    private final TFVerticalCenteredTextRender tittle = new TFVerticalCenteredTextRender();
    private final TFVariableInputField inputField = new TFVariableInputField();
    /**
     * Cache of the last resolved variable; getVariable drops it once its name no longer equals the
     * field's name.
     */
    private ThermalFlowVariable variable = null;
    /**
     * Name of the accepted variable, reused as one OHString; null while the field is hidden or no
     * matching variable was found.
     */
    private OHString selectedVarName;

    /**
     * Expected type of the variable; Object accepts any variable, and the label shows its simple
     * name while nothing is selected.
     */
    private Class cls;
    private OHString className;

    public InObjectEntry() {
    }

    public InObjectEntry(OHString text, Class cls, OHString className) {
        this.text = text;
        this.cls = cls;
        this.className = className;
    }

    public InObjectEntry(OHString text, Class cls, String className) {
        this.text = text;
        this.cls = cls;
        this.className = new OHString(className);
    }

    @Override
    public void start(EditorListener listener) {
        super.start(listener);
        setShowIcon(false);

        final ThermalFlowTheme theme = listener.getTheme();

        inputField.start(listener);
        inputField.setFontResolution(12);
        inputField.setFontScale(2.8f);
        // The field's background uses the cyan circle material, while the row icon below is the
        // white circle.
        inputField.setBackgroundMaterial(theme.circleCian.getMaterial());

        setIcon(theme.circleWhite);

        tittle.start(listener);
        tittle.setResolution(12);
        tittle.setFontScale(2.8f);
    }

    @Override
    public void parallelUpdate(EditorListener listener) {
        super.parallelUpdate(listener);

        // The label is made visible on every update before its layout is set.
        tittle.setVisible(true);

        tittle.setX(rect.x + 5 + getIconWidth());
        tittle.setY(rect.y);
        tittle.setW(rect.w);
        tittle.setH(rect.h);
        tittle.setLayer(rect.layer);
        // The label shows only text while a variable is selected and the field is visible;
        // otherwise the class name is appended, e.g. "value (String)" for cls String.
        tittle.setText(text + (isInputFieldVisible() && selectedVarName != null ? "" : " (" + cls.getSimpleName() + ")"));
        tittle.parallelUpdate(listener);

        if (isInputFieldVisible()) {
            variable = getVariable(listener);
            // Reject variables whose type doesn't match the expected class
            if (variable != null && !(cls == Object.class) && !cls.isAssignableFrom(variable.getTypeClass(listener))) {
                // Clearing the field's name makes the next getVariable return null, so the
                // rejected variable is not kept; the toast goes through runOnUiThread because
                // Android shows toasts from the UI thread.
                setVariable(null);
                variable = null;
                listener.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(listener.getContext(), "Unsupported variable type, please select a " + cls.getSimpleName() + " variable", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            if (variable != null) {
                // Allocated once and then updated in place; set is skipped when the cached name
                // already matches.
                if (selectedVarName == null) {
                    selectedVarName = new OHString();
                }
                if (!selectedVarName.equals(variable.getName())) {
                    selectedVarName.set(variable.getName());
                }
            } else {
                // No resolved variable means no usable name, so getFinalCodeValue will write
                // "null".
                selectedVarName = null;
            }
        } else {
            selectedVarName = null;
        }

        inputField.setVisible(isInputFieldVisible());
        // The field x is the label width plus a 5 gap, added to the same 5 plus icon offset the
        // label uses; unlike the numeric entries, no width argument is passed.
        float seek = tittle.measureSizeX();
        seek += 5;
        inputField.parallelUpdate(seek + rect.x + 5 + getIconWidth(), rect.y - rect.h, rect.layer, rect.h, listener);
    }

    /**
     * Returns the cached variable while its name still equals the field's name; otherwise it drops
     * the cache and, if a name is set and the listener, script and provider all exist, searches
     * with findVariableAnywhere. A null result caches nothing, so the search is tried again on the
     * next call.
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

        if (variable == null && inputField.getVariableName() != null && listener != null && listener.getScript() != null && listener.getProvider() != null && inputField != null) {
            variable = listener.getScript().findVariableAnywhere(listener.getProvider(), inputField.getVariableName());
        }

        return variable;
    }

    /**
     * Takes a variable name rather than a variable object; passing null clears the selection.
     */
    public void setVariable(OHString variable) {

        inputField.setVariableName(variable);

    }

    /**
     * There is no extra flag here: the picker shows whenever isConnected() is false.
     */
    private boolean isInputFieldVisible() {
        return (!isConnected());
    }

    @Override
    public int getTouchAreasCount(EditorListener listener) {
        if (isInputFieldVisible()) return 1;
        return 0;
    }

    @Override
    public boolean getTouchArea(int id, MidEntryRect rect, EditorListener listener) {
        if (isInputFieldVisible()) {
            rect.set(inputField.getLastRect());
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchDown(Touch t, Vector2 pos, int id, EditorListener listener) {
        if (isInputFieldVisible()) {
            // Passes the touch to the field through dispatchTouch instead of opening a dialog
            // directly.
            inputField.dispatchTouch(listener);
            return true;
        }
        return false;
    }

    public OHString getText() {
        return text;
    }

    public void setText(OHString text) {
        this.text = text;
    }

    public Class getCls() {
        return cls;
    }

    public void setCls(Class cls) {
        this.cls = cls;
    }

    public OHString getClassName() {
        return className;
    }

    public void setClassName(OHString className) {
        this.className = className;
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
    public void getExposeValue(OHString destiny) {
        // Saves the field's raw name even if no variable was resolved or accepted for it; "null"
        // marks an empty choice.
        if (inputField.getVariableName() != null) {
            destiny.set("" + inputField.getVariableName());
        } else {
            destiny.set("null");
        }
    }

    @Override
    public void loadExposedValue(OHString from) {
        // The exact text "null" is read back as no selection; any other text is handed to the
        // field as a clone of from.
        if (from.equals("null")) inputField.setVariableName((OHString) null);
        else inputField.setVariableName(from.clone());
    }

    @Override
    public void getFinalCodeValue(OHString destiny) {
        if (isInputFieldVisible()) {
            // Read into a local so the null check and the set use the same reference.
            OHString selectedVarName = this.selectedVarName;
            if (selectedVarName != null) {
                destiny.set(selectedVarName);
                return;
            }
        }
        // A connected entry, or one with no accepted variable, writes the literal text null.
        destiny.set("null");
    }

    @Override
    public float measureWidth() {
        // When visible, the width is the label, a 5 gap and the field, matching the layout in
        // parallelUpdate; when connected, only the label and the base width count.
        return (isInputFieldVisible() ? tittle.measureSizeX() + 5 + inputField.measureWidth() : tittle.measureSizeX()) + super.measureWidth();
    }

    @Override
    public float measureHeight() {
        // Fixed height of 10.
        return 10;
    }
}
