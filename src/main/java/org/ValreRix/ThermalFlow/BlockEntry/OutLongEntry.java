/*
 * Shows an entry whose label is the name plus " (Long)". The label is right-aligned inside the
 * entry rectangle, and a blue circle icon is set to show on the right. start configures the icon
 * and the label, parallelUpdate repositions and re-texts the label on each pass, and destroy tears
 * it down. The entry's width grows with the label's measured width.
 */
package org.ValreRix.ThermalFlow.BlockEntry;

import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import org.ValreRix.ThermalFlow.BlockView.Text.TFVerticalCenteredTextRender;
import org.ValreRix.ThermalFlow.EditorListener;

public class OutLongEntry extends MidEntry {

    /**
     * This holds only the bare name. The " (Long)" suffix is added each time parallelUpdate runs.
     */
    private OHString text = new OHString("name");
    private final TFVerticalCenteredTextRender tittle = new TFVerticalCenteredTextRender();

    public OutLongEntry() {

    }

    public OutLongEntry(OHString text) {
        this.text = text;
    }

    @Override
    public void start(EditorListener editorListener) {
        super.start(editorListener);

        super.setShowIcon(false);//Disable Default render icon
        super.setShowIconAtRight(true);
        super.setIcon(editorListener.getTheme().circleBlue);

        tittle.start(editorListener);
        tittle.setResolution(12);
        tittle.setFontScale(2.8f);
    }

    @Override
    public void parallelUpdate(EditorListener editorListener) {
        // Once the base update has run, x is computed so that the label ends 5 units before rect's
        // right edge. With rect.x 0, rect.w 60 and a label width of 20, x = 35.
        super.parallelUpdate(editorListener);

        //Adjust the tittle position:
        tittle.setX(rect.x + rect.w - 5f - tittle.measureSizeX());
        tittle.setY(rect.y);
        tittle.setW(rect.w);
        tittle.setH(rect.h);
        tittle.setLayer(rect.layer);
        // The name "speed" is shown as "speed (Long)".
        tittle.setText(text + " (Long)");
        tittle.parallelUpdate(editorListener);
    }

    public OHString getText() {
        return text;
    }

    public void setText(OHString text) {
        this.text = text;
    }

    @Override
    public void destroy(EditorListener editorListener) {
        super.destroy(editorListener);
        // The label is released after the base entry, on the same listener.
        tittle.destroy(editorListener);
    }

    @Override
    public UnitType getWidthUnit() {
        return UnitType.Size;
    }

    @Override
    public float measureWidth() {
        // The label width is added to the base width, so a longer name widens the entry.
        return tittle.measureSizeX() + super.measureWidth();
    }

    @Override
    public float measureHeight() {
        return 10f;
    }
}
