/*
 * Draws an input row for a long value: a vertically centred label followed by a long input field.
 * The field is shown and touchable only while showInput is true and isConnected() is false. After
 * start() has started the child views, each parallelUpdate() positions the label from rect and
 * gives the field the remaining width, with a minimum of 50 rather than the 30 used for the
 * smaller numeric types. The field's number is exposed and loaded as decimal text, and written to
 * generated code with an L suffix.
 */
package org.ValreRix.ThermalFlow.BlockEntry;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Input.VOS.Touch;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

import org.ValreRix.ThermalFlow.BlockView.Input.TFLongInputField;
import org.ValreRix.ThermalFlow.BlockView.Text.TFVerticalCenteredTextRender;
import org.ValreRix.ThermalFlow.EditorListener;
import org.ValreRix.ThermalFlow.Rect.MidEntryRect;
import org.ValreRix.ThermalFlow.Theme.ThermalFlowTheme;

public class InLongEntry extends MidEntry {
    /**
     * Label text, "name" by default; it becomes both the label and the start of the dialog title.
     */
    private OHString text = new OHString("name");
    private final TFVerticalCenteredTextRender tittle = new TFVerticalCenteredTextRender();
    private final TFLongInputField inputField = new TFLongInputField();

    /**
     * Gate for the input field, combined with isConnected() in isInputFieldVisible().
     */
    private boolean showInput = true;

    public InLongEntry() {
    }

    public InLongEntry(OHString text) {
        this.text = text;
    }

    @Override
    public void start(EditorListener listener) {
        super.start(listener);
        setShowIcon(false);

        final ThermalFlowTheme theme = listener.getTheme();

        inputField.start(listener);
        // The title is fixed at start(), so renaming the entry later does not change it.
        inputField.setPopupDialogTittle(text + " - Long");
        inputField.setFontResolution(12);
        inputField.setFontScale(2);

        setIcon(theme.circleBlue);

        tittle.start(listener);
        tittle.setResolution(12);
        tittle.setFontScale(2.8f);
    }

    @Override
    public void parallelUpdate(EditorListener listener) {
        super.parallelUpdate(listener);

        // The label sits 5 plus the icon width from rect.x, sized to the whole row.
        tittle.setX(rect.x + 5 + getIconWidth());
        tittle.setY(rect.y);
        tittle.setW(rect.w);
        tittle.setH(rect.h);
        tittle.setLayer(rect.layer);
        tittle.setText(text);
        tittle.parallelUpdate(listener);

        // The field gets what is left of the row, but at least 50, since long values can need more
        // digits. Example: rect.w 150, base 10 and label 40 give 97.5, truncated to 97; with
        // rect.w 90 the result is 37.5, so 50 is used.
        float w = (rect.w - super.measureWidth()) - tittle.measureSizeX() - 2.5f;
        if (w < 50) w = 50;

        // Refreshed on every update, so the field follows the connection state.
        inputField.setVisible(isInputFieldVisible());

        // Placed just after the label, past the same 2.5 gap taken off in the width sum.
        inputField.parallelUpdate(rect.x + 5 + getIconWidth() + tittle.measureSizeX() + 2.5f, rect.y - rect.h, rect.layer, (int) w, rect.h, listener);
    }

    @Override
    public int getTouchAreasCount(EditorListener listener) {
        // One touch area while the field is visible, none while connected.
        if (isInputFieldVisible()) return 1;
        return 0;
    }

    @Override
    public boolean getTouchArea(int id, MidEntryRect rect, EditorListener listener) {
        if (isInputFieldVisible()) {
            // Fills the caller's rect with the field's last rectangle.
            rect.set(inputField.getLastRect());
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchDown(Touch t, Vector2 pos, int id, EditorListener listener) {
        if (isInputFieldVisible()) {
            // Opening the dialog marks the touch as handled.
            inputField.openDialog(listener);
            return true;
        }
        return false;
    }

    private boolean isInputFieldVisible() {
        return (showInput && !isConnected());
    }

    public OHString getText() {
        return text;
    }

    public void setText(OHString text) {
        this.text = text;
    }

    @Override
    public void destroy(EditorListener listener) {
        // Base teardown first, then the field and the label.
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
        // The exposed text is the plain decimal number with no suffix, so Mathf.stringToLong can
        // parse it back.
        destiny.set("" + inputField.getNumber());
    }

    @Override
    public void loadExposedValue(OHString from) {
        inputField.setNumber(Mathf.stringToLong(from.toString()));
    }

    @Override
    public void getFinalCodeValue(OHString destiny) {
        // The L suffix makes the code value a long literal, e.g. 42 becomes "42L".
        destiny.set(inputField.getNumber() + "L");
    }

    @Override
    public float measureWidth() {
        // Reserves 50 when the field is visible, matching the 50 floor in parallelUpdate. Example:
        // label 40 and base 10 give 100, or 50 when connected.
        return tittle.measureSizeX() + (isInputFieldVisible() ? 50 : 0) + super.measureWidth();
    }

    @Override
    public float measureHeight() {
        // Fixed height of 10.
        return 10;
    }
}
