/*
 * Labeled boolean input for a block: start styles a title and a boolean input field from the
 * editor theme, and each parallelUpdate lays the title out after the icon and the field after the
 * title. The field is shown, touchable and measured only while the entry is unconnected, and
 * touches are forwarded to it. The value is written as "true" or "false" both when saved and when
 * emitted as code, and is read back by comparing with "true".
 */
package org.ValreRix.ThermalFlow.BlockEntry;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Input.VOS.Touch;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import org.ValreRix.ThermalFlow.BlockView.Input.TFBooleanInputField;
import org.ValreRix.ThermalFlow.BlockView.Text.TFVerticalCenteredTextRender;
import org.ValreRix.ThermalFlow.EditorListener;
import org.ValreRix.ThermalFlow.Rect.MidEntryRect;
import org.ValreRix.ThermalFlow.Theme.ThermalFlowTheme;

public class InBooleanEntry extends MidEntry {
    private OHString text = new OHString("name");
    private final TFVerticalCenteredTextRender tittle = new TFVerticalCenteredTextRender();
    private final TFBooleanInputField inputField = new TFBooleanInputField();
    /**
     * Private and never reassigned in this class, so visibility depends only on isConnected.
     */
    private boolean showInput = true;

    public InBooleanEntry() {
    }

    public InBooleanEntry(OHString text) {
        this.text = text;
    }

    @Override
    public void start(EditorListener editor) {
        super.start(editor);
        super.setShowIcon(false);

        ThermalFlowTheme tft = editor.getTheme();

        inputField.start(editor);
        inputField.setFontResolution(12);
        inputField.setFontScale(2f);
        inputField.setBackgroundMaterial(tft.circlePink.getMaterial());

        super.setIcon(tft.circlePink);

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

        // Width left for the field: e.g. rect.w 100, parent width 20 and title 40 give
        // 100-20-40-2.5 = 37.5, cast to 37 below; anything under 12 is raised to 12 so the field
        // never shrinks below that.
        float sobra = rect.w - super.measureWidth() - tittle.measureSizeX() - 2.5f;
        if (sobra < 12) sobra = 12;

        inputField.setVisible(isInputFieldVisible());
        // The field starts 2.5 units past the title's right end and gets rect.y - rect.h as its y,
        // one row height below the title's y.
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
            // Copies the field's rect from its last parallelUpdate, so the area is valid only
            // after a layout pass; index is not checked because there is at most one area.
            ret.set(inputField.getLastRect());
            return true;
        }else return false;
    }

    @Override
    public boolean onTouchDown(Touch touch, Vector2 canvasPos, int index, EditorListener editor) {
        if(isInputFieldVisible()){
            inputField.dispatchTouch(editor);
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
        output.set(inputField.isValue()?"true":"false");
    }

    @Override
    public void loadExposedValue(OHString input) {
        // Any text other than "true" loads as false.
        inputField.setValue(input.equals("true"));
    }

    @Override
    public void getFinalCodeValue(OHString output) {
        output.set(inputField.isValue()?"true":"false");
    }

    @Override
    public float measureWidth() {
        // The 12 mirrors the field's minimum width in parallelUpdate, so a connected entry shrinks
        // to title plus parent width.
        return tittle.measureSizeX() + (isInputFieldVisible()?12:0) + super.measureWidth();
    }

    @Override
    public float measureHeight() {
        return 10;
    }
}
