/*
 * Draws an input row for a short value: a vertically centred label followed by a short input
 * field. The field is visible and touchable only while showInput is true and isConnected() is
 * false. start() starts the child views and must come first; each parallelUpdate() then positions
 * the label from rect and gives the field the remaining width, at least 30. The number is widened
 * to int when written as text and narrowed back to short when loaded, so the exposed and code
 * values are decimal integers.
 */
package org.ValreRix.ThermalFlow.BlockEntry;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Input.VOS.Touch;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

import org.ValreRix.ThermalFlow.BlockView.Input.TFShortInputField;
import org.ValreRix.ThermalFlow.BlockView.Text.TFVerticalCenteredTextRender;
import org.ValreRix.ThermalFlow.EditorListener;
import org.ValreRix.ThermalFlow.Rect.MidEntryRect;
import org.ValreRix.ThermalFlow.Theme.ThermalFlowTheme;

public class InShortEntry extends MidEntry {
    /**
     * Label text, "name" by default; it is used for the label and, once in start(), for the dialog
     * title.
     */
    private OHString text = new OHString("name");
    private final TFVerticalCenteredTextRender tittle = new TFVerticalCenteredTextRender();
    private final TFShortInputField inputField = new TFShortInputField();

    /**
     * Gate for the input field, combined with isConnected() in isInputFieldVisible().
     */
    private boolean showInput = true;

    public InShortEntry() {
    }

    public InShortEntry(OHString text) {
        this.text = text;
    }

    @Override
    public void start(EditorListener listener) {
        super.start(listener);
        setShowIcon(false);

        final ThermalFlowTheme theme = listener.getTheme();

        inputField.start(listener);
        // Built once, so setText() after start() does not change the dialog title.
        inputField.setPopupDialogTittle(text + " - Short");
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

        // The label is placed 5 plus the icon width from rect.x, with the row's full size and
        // layer.
        tittle.setX(rect.x + 5 + getIconWidth());
        tittle.setY(rect.y);
        tittle.setW(rect.w);
        tittle.setH(rect.h);
        tittle.setLayer(rect.layer);
        tittle.setText(text);
        tittle.parallelUpdate(listener);

        // The field takes the row width left after the base width, the label and a 2.5 gap, but
        // never less than 30. Example: rect.w 110, base 10 and label 35 give 62.5, truncated to
        // 62; a label of 70 leaves 27.5, which is raised to 30.
        float w = (rect.w - super.measureWidth()) - tittle.measureSizeX() - 2.5f;
        if (w < 30) w = 30;

        // Updated every time, so the field hides as soon as the entry is connected.
        inputField.setVisible(isInputFieldVisible());

        // The field x is the label x plus the label width plus 2.5, the same gap removed from the
        // width.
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
            // Opening the dialog consumes the touch.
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
        // Widening to int before concatenating gives plain decimal text, e.g. -5 becomes "-5".
        destiny.set("" + (int) inputField.getNumber());
    }

    @Override
    public void loadExposedValue(OHString from) {
        // Parses the text as an int and then narrows it to short, so values outside the short
        // range wrap: 40000 becomes -25536.
        inputField.setNumber((short) Mathf.stringToInt(from.toString()));
    }

    @Override
    public void getFinalCodeValue(OHString destiny) {
        // Writes the number widened to int followed by L, e.g. 7 becomes "7L".
        destiny.set(((int) inputField.getNumber()) + "L");
    }

    @Override
    public float measureWidth() {
        // Adds 30 for the visible field, matching the floor in parallelUpdate. Example: label 35
        // and base 10 give 75, or 45 when connected.
        return tittle.measureSizeX() + (isInputFieldVisible() ? 30 : 0) + super.measureWidth();
    }

    @Override
    public float measureHeight() {
        // Fixed height of 10.
        return 10;
    }
}
