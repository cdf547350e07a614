/*
 * Labeled double input for a block: each parallelUpdate places a title after the icon and a
 * numeric input field after the title, and a tap on the field opens a popup dialog headed with the
 * entry's text. The field is laid out, touchable and measured only while the entry is unconnected.
 * The number is saved as plain text and emitted as a Java double literal with a "d" suffix.
 */
package org.ValreRix.ThermalFlow.BlockEntry;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Input.VOS.Touch;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

import org.ValreRix.ThermalFlow.BlockView.Input.TFDoubleInputField;
import org.ValreRix.ThermalFlow.BlockView.Text.TFVerticalCenteredTextRender;
import org.ValreRix.ThermalFlow.EditorListener;
import org.ValreRix.ThermalFlow.Rect.MidEntryRect;
import org.ValreRix.ThermalFlow.Theme.ThermalFlowTheme;

public class InDoubleEntry extends MidEntry {
    private OHString text = new OHString("name");
    private final TFVerticalCenteredTextRender tittle = new TFVerticalCenteredTextRender();
    private final TFDoubleInputField inputField = new TFDoubleInputField();
    private boolean showInput = true;

    public InDoubleEntry() {
    }

    public InDoubleEntry(OHString text) {
        this.text = text;
    }

    @Override
    public void start(EditorListener editor) {
        super.start(editor);
        super.setShowIcon(false);

        ThermalFlowTheme tft = editor.getTheme();


        inputField.start(editor);
        // Captures text at start, so later setText calls leave the dialog heading unchanged.
        inputField.setPopupDialogTittle(text+" - Double");
        inputField.setFontResolution(12);
        inputField.setFontScale(2f);

        super.setIcon(tft.circleBlue);

        tittle.start(editor);
        tittle.setResolution(12);
        tittle.setFontScale(2.8f);
    }

    @Override
    public void parallelUpdate(EditorListener editor) {
        super.parallelUpdate(editor);

        tittle.setX(rect.x + 5 + getIconWidth());
        tittle.setY(rect.y);
        tittle.setW(rect.w);
        tittle.setH(rect.h);
        tittle.setLayer(rect.layer);
        tittle.setText(text);
        tittle.parallelUpdate(editor);

        float sobra = rect.w - super.measureWidth() - tittle.measureSizeX() - 2.5f;
        // Width left after the parent width, the title and the 2.5 gap, floored at 50: e.g. rect.w
        // 120, parent 10 and title 30 give 77.5, passed as 77.
        if (sobra < 50) sobra = 50;

        inputField.setVisible(isInputFieldVisible());
        // x is just past the title plus 2.5; y is one row height below rect.y.
        inputField.parallelUpdate(rect.x + 5 + getIconWidth() + tittle.measureSizeX() + 2.5f, rect.y - rect.h, rect.layer, (int) sobra, rect.h, editor);
    }

    @Override
    public int getTouchAreasCount(EditorListener editor) {
        // At most one touch area, the field, and none while the entry is connected.
        if(isInputFieldVisible())
            return 1;
        else return 0;
    }

    @Override
    public boolean getTouchArea(int index, MidEntryRect ret, EditorListener editor) {
        if(isInputFieldVisible()){
            ret.set(inputField.getLastRect());
            return true;
        }else return false;
    }

    @Override
    public boolean onTouchDown(Touch touch, Vector2 canvasPos, int index, EditorListener editor) {
        if(isInputFieldVisible()){
            // Editing happens in the popup rather than by forwarding the touch.
            inputField.openDialog(editor);
            return true;
        }else return false;
    }

    private boolean isInputFieldVisible(){
        return showInput && !isConnected();
    }

    public OHString getText() {
        return text;
    }

    public void setText(OHString text) {
        this.text = text;
    }

    @Override
    public void destroy(EditorListener editor) {
        super.destroy(editor);
        inputField.destroy(editor);
        tittle.destroy(editor);
    }

    @Override
    public UnitType getWidthUnit() {
        return UnitType.Size;
    }

    @Override
    public void getExposeValue(OHString output) {
        // Saved without a suffix so loadExposedValue can parse it back with stringToDouble.
        output.set(inputField.getNumber());
    }

    @Override
    public void loadExposedValue(OHString input) {
        inputField.setNumber(Mathf.stringToDouble(input.toString()));
    }

    @Override
    public void getFinalCodeValue(OHString output) {
        // The suffix makes the value a double literal in generated code, e.g. 2.0 becomes "2.0d".
        output.set(""+inputField.getNumber()+"d");
    }

    @Override
    public float measureWidth() {
        // The 50 matches the field's minimum width in parallelUpdate.
        return tittle.measureSizeX() + (isInputFieldVisible()?50:0) + super.measureWidth();
    }

    @Override
    public float measureHeight() {
        return 10;
    }
}
