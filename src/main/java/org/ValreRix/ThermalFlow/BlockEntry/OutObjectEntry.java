/*
 * Draws an entry labelled with its name plus the simple name of a stored class in brackets. The
 * label is right-aligned in the entry rectangle, and a white circle icon is set to show on the
 * right. start configures the icon and the label, parallelUpdate lays out and re-texts the label
 * on each pass, and destroy frees it. The class and a class-name string are stored next to the
 * label text and can be read or replaced through accessors.
 */
package org.ValreRix.ThermalFlow.BlockEntry;

import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import org.ValreRix.ThermalFlow.BlockView.Text.TFVerticalCenteredTextRender;
import org.ValreRix.ThermalFlow.EditorListener;

public class OutObjectEntry extends MidEntry {

    private OHString text = new OHString("name");
    private final TFVerticalCenteredTextRender tittle = new TFVerticalCenteredTextRender();
    /**
     * parallelUpdate calls getSimpleName on this field. The no-argument constructor leaves it
     * null, so it must be set before the first update.
     */
    private Class cls;
    private String className;

    public OutObjectEntry() {

    }

    public OutObjectEntry(OHString text, Class cls, String className) {
        this.text = text;
        this.cls = cls;
        this.className = className;
    }

    @Override
    public void start(EditorListener editorListener) {
        super.start(editorListener);

        super.setShowIcon(false);//Disable Default render icon
        super.setShowIconAtRight(true);
        super.setIcon(editorListener.getTheme().circleWhite);

        tittle.start(editorListener);
        // The label gets resolution 12 and font scale 2.8, the same values the other output
        // entries use.
        tittle.setResolution(12);
        tittle.setFontScale(2.8f);
    }

    @Override
    public void parallelUpdate(EditorListener editorListener) {
        // After the base update, the label's right edge is kept 5 units inside rect. For example,
        // rect.x 10, rect.w 50 and a label width of 25 give x = 30.
        super.parallelUpdate(editorListener);

        //Adjust the tittle position:
        tittle.setX(rect.x + rect.w - 5f - tittle.measureSizeX());
        tittle.setY(rect.y);
        tittle.setW(rect.w);
        tittle.setH(rect.h);
        tittle.setLayer(rect.layer);
        // A cls of String.class turns "name" into "name (String)". The text is rebuilt on every
        // pass, so a new cls shows up on the next update.
        tittle.setText(text + " (" + cls.getSimpleName() + ")");
        tittle.parallelUpdate(editorListener);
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

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    @Override
    public void destroy(EditorListener editorListener) {
        super.destroy(editorListener);
        tittle.destroy(editorListener);
    }

    @Override
    public UnitType getWidthUnit() {
        return UnitType.Size;
    }

    @Override
    public float measureWidth() {
        // Width is the label width plus the base entry's width.
        return tittle.measureSizeX() + super.measureWidth();
    }

    @Override
    public float measureHeight() {
        return 10f;
    }
}
