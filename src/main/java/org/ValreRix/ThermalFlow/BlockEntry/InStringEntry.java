/*
 * Draws an input row in a block: a label followed by a string field the user can edit. The field
 * shows only while the entry's connection point is not connected. `start` must run first to set up
 * the label and field. Each `parallelUpdate` then lays both out from `rect`, with the field placed
 * just right of the label. The field's text is what the entry saves and restores through the
 * expose methods, and it is written into generated code as a quoted literal.
 */
package org.ValreRix.ThermalFlow.BlockEntry;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Input.VOS.Touch;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import org.ValreRix.ThermalFlow.BlockView.Input.TFStringInputField;
import org.ValreRix.ThermalFlow.BlockView.Text.TFVerticalCenteredTextRender;
import org.ValreRix.ThermalFlow.EditorListener;
import org.ValreRix.ThermalFlow.Rect.MidEntryRect;
import org.ValreRix.ThermalFlow.Theme.ThermalFlowTheme;

public class InStringEntry extends MidEntry {
    /**
     * Label shown before the field and used in the dialog title. The no-argument constructor
     * leaves it as "name".
     */
    private OHString text = new OHString("name");
    private final TFVerticalCenteredTextRender tittle = new TFVerticalCenteredTextRender();
    private final TFStringInputField inputField = new TFStringInputField();
    /**
     * Nothing in this class changes this flag, so whether the field shows depends only on the
     * connection state.
     */
    private boolean showInput = true;

    public InStringEntry() {
    }

    public InStringEntry(OHString text) {
        this.text = text;
    }

    @Override
    public void start(EditorListener listener) {
        super.start(listener);
        // With the icon hidden, `getIconWidth` returns 0 and the label starts at `rect.x + 5`. The
        // icon material set below is stored but not drawn.
        super.setShowIcon(false);
        ThermalFlowTheme theme = listener.getTheme();

        inputField.start(listener);
        // The dialog title is set only here, so a later `setText` does not change it.
        inputField.setPopupDialogTittle(text + " - String");
        inputField.setFontResolution(12);
        inputField.setFontScale(2);
        super.setIcon(theme.circleYellow);

        tittle.start(listener);
        tittle.setResolution(12);
        tittle.setFontScale(2.8f);
    }

    @Override
    public void parallelUpdate(EditorListener listener) {
        super.parallelUpdate(listener);

        tittle.setX(rect.x + 5 + getIconWidth());
        tittle.setY(rect.y);
        tittle.setW(rect.w);
        tittle.setH(rect.h);
        tittle.setLayer(rect.layer);
        tittle.setText(text);
        tittle.parallelUpdate(listener);


        // The field gets whatever width the base padding and the label leave, minus a 2.5 gap, and
        // never less than 50. For example, `rect.w` 200, base width 10 and label 60 give 127.5,
        // which is passed as 127. With `rect.w` 100 the result would be 27.5, so it is raised to
        // 50. `super.measureWidth()` is used here because this class's own override would count
        // the label twice.
        float inputFieldWidth = rect.w - super.measureWidth() - tittle.measureSizeX() - 2.5f;
        if (inputFieldWidth < 50) inputFieldWidth = 50;
        inputField.setVisible(isInputFieldVisible());
        // The field starts after the label plus the same 2.5 gap. Its y of `rect.y - rect.h`
        // matches how the base class places the icon.
        inputField.parallelUpdate(
                rect.x + 5 + getIconWidth() + tittle.measureSizeX() + 2.5f, rect.y - rect.h,
                rect.layer, (int) (inputFieldWidth), rect.h,
                listener
        );
    }

    @Override
    public int getTouchAreasCount(EditorListener listener) {
        // At most one touch area exists, and only while the field is visible.
        if (isInputFieldVisible()) {
            return 1;
        }
        return 0;
    }

    @Override
    public boolean getTouchArea(int i, MidEntryRect rect, EditorListener listener) {
        if (isInputFieldVisible()) {
            // The index `i` is ignored because there is never more than one area.
            rect.set(inputField.getLastRect());
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchDown(Touch touch, Vector2 droppedMousePosition, int index, EditorListener listener) {
        if (isInputFieldVisible()) {
            // Opens the field's edit dialog and returns true to mark the touch as handled.
            inputField.openDialog(listener);
            return true;
        }
        return false;
    }

    private boolean isInputFieldVisible() {
        // `isConnected()` returns the state cached by the most recent base `parallelUpdate`, not a
        // live query.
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
        // String concatenation converts the field's text, so a null text is saved as "null".
        output.set("" + inputField.getText());
    }

    @Override
    public void loadExposedValue(OHString exposedValue) {
        inputField.setText(exposedValue.clone());
    }

    @Override
    public void getFinalCodeValue(OHString output) {
        // Wraps the field text in double quotes so generated code gets a string literal; for
        // example, hello becomes "hello".
        output.set("\"" + inputField.getText() + "\"");
    }

    @Override
    public float measureWidth() {
        // The 50 here matches the minimum field width used in `parallelUpdate`. For example, a
        // 60-wide label with the icon hidden gives 50 + 60 + 10 = 120 while unconnected, and 70
        // once connected.
        return (isInputFieldVisible() ? 50 : 0) + tittle.measureSizeX() + super.measureWidth();
    }

    @Override
    public float measureHeight() {
        return 10;
    }

}
