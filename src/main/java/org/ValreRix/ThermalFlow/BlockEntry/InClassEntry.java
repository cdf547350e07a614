/*
 * Labeled class-type input for a block: a title is laid out after the icon and a class-type input
 * field after it, with taps forwarded to the field while the entry is unconnected. The selected
 * class lives in the field; each parallelUpdate and each getCls copy it into cls, so the field is
 * the source of truth. The class is saved by its binary name and emitted as a class literal, and
 * both come out empty when connected or when nothing is chosen.
 */
package org.ValreRix.ThermalFlow.BlockEntry;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Input.VOS.Touch;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import org.ValreRix.ThermalFlow.BlockView.Input.TFClassTypeInputField;
import org.ValreRix.ThermalFlow.BlockView.Text.TFVerticalCenteredTextRender;
import org.ValreRix.ThermalFlow.EditorListener;
import org.ValreRix.ThermalFlow.Rect.MidEntryRect;
import org.ValreRix.ThermalFlow.Theme.ThermalFlowTheme;

public class InClassEntry extends MidEntry {
    private OHString text = new OHString("name");
    private final TFVerticalCenteredTextRender tittle = new TFVerticalCenteredTextRender();
    private final TFClassTypeInputField inputField = new TFClassTypeInputField();
    private boolean showInput = true;
    /**
     * Mirror of the field's class, overwritten from the field on every parallelUpdate and getCls
     * call.
     */
    private Class cls;

    public InClassEntry() {
    }

    public InClassEntry(OHString text, Class cls) {
        this.text = text;
        this.cls = cls;
    }

    @Override
    public void start(EditorListener editor) {
        super.start(editor);
        super.setShowIcon(false);

        ThermalFlowTheme tft = editor.getTheme();

        inputField.start(editor);
        inputField.setFontResolution(12);
        inputField.setFontScale(2f);
        inputField.setBackgroundMaterial(tft.circleClass.getMaterial());

        super.setIcon(tft.circleClass);

        tittle.start(editor);
        tittle.setResolution(12);
        tittle.setFontScale(2.8f);
    }

    @Override
    public void parallelUpdate(EditorListener editor) {
        super.parallelUpdate(editor);

        // Synced before layout so cls reflects the field's current choice every frame.
        cls = inputField.getCls();

        tittle.setX(rect.x + 5 + getIconWidth());
        tittle.setY(rect.y);
        tittle.setW(rect.w);
        tittle.setH(rect.h);
        tittle.setLayer(rect.layer);
        tittle.setText(text);
        tittle.parallelUpdate(editor);

        float sobra = rect.w - super.measureWidth() - tittle.measureSizeX() - 2.5f;
        // Field width is what remains after the parent width, the title and the 2.5 gap, floored
        // at 12 units: e.g. 50 - 10 - 30 - 2.5 = 7.5 becomes 12.
        if (sobra < 12) sobra = 12;

        inputField.setVisible(isInputFieldVisible());
        // Field x is the title's start plus its measured width plus the 2.5 gap; y is one row
        // height below rect.y.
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
            // The touch goes to the field rather than to a dialog opened here.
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

    public Class getCls() {
        // Re-reads the field so callers get its current class even between frames.
        cls = inputField.getCls();
        return cls;
    }

    public void setCls(Class cls) {
        // A value set here lasts only until the next parallelUpdate or getCls copies the field's
        // class over it.
        this.cls = cls;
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
        if(isInputFieldVisible()){
            Class c = inputField.getCls();

            // Uses the binary name, e.g. "java.util.Map$Entry" for a nested class, unlike the
            // canonical form used in getFinalCodeValue.
            if(c != null) output.set(c.getName());
            else  output.set("");
        }else {
            output.set("");
        }
    }

    @Override
    public void loadExposedValue(OHString input) {
        // Null or empty input leaves the field's current class untouched; otherwise a clone is
        // passed, not the caller's instance.
        if(input != null && !input.isEmpty())
            inputField.setClassName(input.clone());
    }

    @Override
    public void getFinalCodeValue(OHString output) {
        if(isInputFieldVisible()){
            // Anonymous and local classes have no canonical name, so the binary name is used for
            // them, e.g. "Outer$1.class".
            Class c = inputField.getCls();

            // Emits a class literal built from Class.getCanonicalName, e.g. "java.lang.String.class", or an
            // empty string when no class is chosen or the entry is connected.
            if(c != null) output.set((c.getCanonicalName() != null ? c.getCanonicalName() : c.getName())+".class");
            else  output.set("");
        }else output.set("");
    }

    @Override
    public float measureWidth() {
        // The title's width is counted, plus the field's minimum width and gap while the field is visible.
        return tittle.measureSizeX() + (isInputFieldVisible() ? 12 + 2.5f : 0) + super.measureWidth();
    }

    @Override
    public float measureHeight() {
        return 10;
    }
}
