/*
 * Draws an output row whose right-aligned label is the entry's text followed by " (Double)".
 * `start` hides the right-placed icon, gives it the blue circle and configures the label.
 * `parallelUpdate` rebuilds and right-aligns the label each frame after the base update. The width
 * is the label width plus the base padding.
 */
package org.ValreRix.ThermalFlow.BlockEntry;

import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import org.ValreRix.ThermalFlow.BlockView.Text.TFVerticalCenteredTextRender;
import org.ValreRix.ThermalFlow.EditorListener;

public class OutDoubleEntry extends MidEntry {
    private OHString text = new OHString("name");
    private final TFVerticalCenteredTextRender tittle = new TFVerticalCenteredTextRender();


    public OutDoubleEntry() {
    }

    public OutDoubleEntry(OHString text) {
        this.text = text;
    }

    @Override
    public void start(EditorListener listener) {
        super.start(listener);
        // With the icon hidden, `getIconWidth` is 0, so the base width contributes only 10.
        super.setShowIcon(false);
        super.setShowIconAtRight(true);
        super.setIcon(listener.getTheme().circleBlue);

        tittle.start(listener);
        tittle.setResolution(12);
        tittle.setFontScale(2.8f);
    }

    @Override
    public void parallelUpdate(EditorListener listener) {
        super.parallelUpdate(listener);

        // x = `rect.x + rect.w - 5 - labelWidth`. For example, x 0, w 150 and a 70-wide label give
        // 75.
        tittle.setX(rect.x + rect.w - 5 - tittle.measureSizeX());
        tittle.setY(rect.y);
        tittle.setW(rect.w);
        tittle.setH(rect.h);
        tittle.setLayer(rect.layer);
        // The suffix is added only to the displayed text. The stored `text` stays unchanged.
        tittle.setText(text + " (Double)");
        tittle.parallelUpdate(listener);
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
        tittle.destroy(listener);
    }

    @Override
    public UnitType getWidthUnit() {
        return UnitType.Size;
    }

    @Override
    public float measureWidth() {
        // For example, a 70-wide label gives 80 in total.
        return tittle.measureSizeX() + super.measureWidth();
    }


    @Override
    public float measureHeight() {
        return 10;
    }
}
