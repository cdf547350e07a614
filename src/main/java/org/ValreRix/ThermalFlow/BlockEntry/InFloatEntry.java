/*
 * Draws an input row for a float value: a vertically centred label followed by a float input
 * field. The field is shown, touchable and editable only while showInput is true and isConnected()
 * is false. start() must run before parallelUpdate(), because it starts both child views and sets
 * their fonts. Each parallelUpdate() then lays the label out from rect and places the field just
 * after it. The field's number is the shared state: getExposeValue and loadExposedValue turn it to
 * and from text, and getFinalCodeValue writes it with an f suffix.
 */
package org.ValreRix.ThermalFlow.BlockEntry;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Input.VOS.Touch;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

import org.ValreRix.ThermalFlow.BlockView.Input.TFFloatInputField;
import org.ValreRix.ThermalFlow.BlockView.Text.TFVerticalCenteredTextRender;
import org.ValreRix.ThermalFlow.EditorListener;
import org.ValreRix.ThermalFlow.Rect.MidEntryRect;
import org.ValreRix.ThermalFlow.Theme.ThermalFlowTheme;

public class InFloatEntry extends MidEntry {
    /**
     * Label text, "name" when the no-arg constructor is used; it feeds both the dialog title in
     * start() and the label on every update.
     */
    private OHString text = new OHString("name");
    private final TFVerticalCenteredTextRender tittle = new TFVerticalCenteredTextRender();
    private final TFFloatInputField inputField = new TFFloatInputField();

    /**
     * Gate for the input field, combined with isConnected() in isInputFieldVisible().
     */
    private boolean showInput = true;

    public InFloatEntry() {
    }

    public InFloatEntry(OHString text) {
        this.text = text;
    }

    @Override
    public void start(EditorListener listener) {
        super.start(listener);
        setShowIcon(false);

        final ThermalFlowTheme theme = listener.getTheme();

        inputField.start(listener);
        // The dialog title is built only here, so a later setText() changes the label but not the
        // title.
        inputField.setPopupDialogTittle(text + " - Float");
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

        // The label starts 5 units plus the icon width from the row's left edge and gets the full
        // row width and height.
        tittle.setX(rect.x + 5 + getIconWidth());
        tittle.setY(rect.y);
        tittle.setW(rect.w);
        tittle.setH(rect.h);
        tittle.setLayer(rect.layer);
        tittle.setText(text);
        tittle.parallelUpdate(listener);

        // The field width is what is left of the row after the base width, the label and a 2.5
        // gap, with a floor of 30. Example: rect.w 120, base 10 and label 40 give 67.5, cast to 67
        // below; a label of 90 gives -22.5, so 30 is used.
        float w = (rect.w - super.measureWidth()) - tittle.measureSizeX() - 2.5f;
        if (w < 30) w = 30;

        // Visibility is set on every update, so connecting or disconnecting the entry hides or
        // shows the field without calling start() again.
        inputField.setVisible(isInputFieldVisible());

        // The field x is the label's x plus the label width plus the same 2.5 gap used in the
        // width sum, so the two do not overlap.
        inputField.parallelUpdate(rect.x + 5 + getIconWidth() + tittle.measureSizeX() + 2.5f, rect.y - rect.h, rect.layer, (int) w, rect.h, listener);
    }

    @Override
    public int getTouchAreasCount(EditorListener listener) {
        if (isInputFieldVisible()) return 1;
        return 0;
    }

    @Override
    public boolean getTouchArea(int id, MidEntryRect rect, EditorListener listener) {
        if (isInputFieldVisible()) {
            // Fills the caller's rect from the field's last rectangle instead of returning a new
            // object.
            rect.set(inputField.getLastRect());
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchDown(Touch t, Vector2 pos, int id, EditorListener listener) {
        // Returns true to mark the touch as handled once the edit dialog is opened; when the field
        // is hidden, the touch is not consumed here.
        if (isInputFieldVisible()) {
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
        // The base class is torn down first, then the field and the label that start() started.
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
        // Stores the number as text; loadExposedValue parses it back with Mathf.stringToFloat.
        destiny.set(inputField.getNumber());
    }

    @Override
    public void loadExposedValue(OHString from) {
        inputField.setNumber(Mathf.stringToFloat(from.toString()));
    }

    @Override
    public void getFinalCodeValue(OHString destiny) {
        // Appends f so the value reads as a float literal, e.g. 1.5 becomes "1.5f".
        destiny.set(inputField.getNumber() + "f");
    }

    @Override
    public float measureWidth() {
        // Reserves 30 for the field, the same floor parallelUpdate uses. Example: label 40 and
        // base 10 give 80 with the field visible and 50 when it is hidden.
        return tittle.measureSizeX() + (isInputFieldVisible() ? 30 : 0) + super.measureWidth();
    }

    @Override
    public float measureHeight() {
        // Height is fixed at 10, whatever the label or field hold.
        return 10;
    }
}
