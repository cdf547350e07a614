/*
 * Draws an input row for an int value: a vertically centred label followed by an int input field.
 * The field appears and takes touches only while showInput is true and isConnected() is false.
 * start() has to be called first, since it starts the label and field and sets their fonts. Each
 * parallelUpdate() then places the label inside rect and the field right after it. The field's
 * number is the entry's value: it is exposed and loaded as decimal text, and it goes into
 * generated code with no suffix.
 */
package org.ValreRix.ThermalFlow.BlockEntry;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Input.VOS.Touch;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

import org.ValreRix.ThermalFlow.BlockView.Input.TFIntInputField;
import org.ValreRix.ThermalFlow.BlockView.Text.TFVerticalCenteredTextRender;
import org.ValreRix.ThermalFlow.EditorListener;
import org.ValreRix.ThermalFlow.Rect.MidEntryRect;
import org.ValreRix.ThermalFlow.Theme.ThermalFlowTheme;

public class InIntEntry extends MidEntry {
    /**
     * Label text, "name" by default; start() reads it for the dialog title and parallelUpdate()
     * for the label.
     */
    private OHString text = new OHString("name");
    private final TFVerticalCenteredTextRender tittle = new TFVerticalCenteredTextRender();
    private final TFIntInputField inputField = new TFIntInputField();

    /**
     * Gate for the input field, combined with isConnected() in isInputFieldVisible().
     */
    private boolean showInput = true;

    public InIntEntry() {
    }

    public InIntEntry(OHString text) {
        this.text = text;
    }

    @Override
    public void start(EditorListener listener) {
        super.start(listener);
        setShowIcon(false);

        final ThermalFlowTheme theme = listener.getTheme();

        inputField.start(listener);
        // The dialog title is set once here, so setText() after start() leaves the title as it
        // was.
        inputField.setPopupDialogTittle(text + " - Int");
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

        // The label is offset 5 plus the icon width from rect.x and is given the row's full size
        // and layer.
        tittle.setX(rect.x + 5 + getIconWidth());
        tittle.setY(rect.y);
        tittle.setW(rect.w);
        tittle.setH(rect.h);
        tittle.setLayer(rect.layer);
        tittle.setText(text);
        tittle.parallelUpdate(listener);

        // The remaining row width goes to the field, with a floor of 30. Example: rect.w 100, base
        // 10 and label 30 leave 57.5, passed on as 57; a label of 80 leaves -12.5, so the field
        // still gets 30.
        float w = (rect.w - super.measureWidth()) - tittle.measureSizeX() - 2.5f;
        if (w < 30) w = 30;

        // Set on every update, so a new connection hides the field on the next update.
        inputField.setVisible(isInputFieldVisible());

        // The field x follows the label x plus the label width plus the 2.5 gap that was taken off
        // in the width sum.
        inputField.parallelUpdate(rect.x + 5 + getIconWidth() + tittle.measureSizeX() + 2.5f, rect.y - rect.h, rect.layer, (int) w, rect.h, listener);
    }

    @Override
    public int getTouchAreasCount(EditorListener listener) {
        // Zero or one touch area, decided by the same visibility test as getTouchArea and
        // onTouchDown.
        if (isInputFieldVisible()) return 1;
        return 0;
    }

    @Override
    public boolean getTouchArea(int id, MidEntryRect rect, EditorListener listener) {
        if (isInputFieldVisible()) {
            // Copies the field's last rectangle into the caller's rect.
            rect.set(inputField.getLastRect());
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchDown(Touch t, Vector2 pos, int id, EditorListener listener) {
        if (isInputFieldVisible()) {
            // Opening the dialog consumes the touch; a hidden field leaves it unhandled.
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
        // The base class is destroyed before the two child views that start() started.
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
        // Concatenating with "" turns the int into decimal text, e.g. 42 becomes "42", which
        // loadExposedValue parses back with Mathf.stringToInt.
        destiny.set("" + inputField.getNumber());
    }

    @Override
    public void loadExposedValue(OHString from) {
        inputField.setNumber(Mathf.stringToInt(from.toString()));
    }

    @Override
    public void getFinalCodeValue(OHString destiny) {
        // Generated code uses the same plain decimal text as the exposed value, since an int
        // literal needs no suffix.
        destiny.set("" + inputField.getNumber());
    }

    @Override
    public float measureWidth() {
        // Adds 30 for the field when it is visible, matching the minimum field width in
        // parallelUpdate. Example: label 30 and base 10 give 70, or 40 when connected.
        return tittle.measureSizeX() + (isInputFieldVisible() ? 30 : 0) + super.measureWidth();
    }

    @Override
    public float measureHeight() {
        // Fixed height of 10.
        return 10;
    }
}
