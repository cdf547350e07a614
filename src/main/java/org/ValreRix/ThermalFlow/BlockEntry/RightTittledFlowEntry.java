/*
 * Draws a base entry with a plain name label right-aligned inside its rectangle. No type suffix is
 * added and no icon is chosen. start turns the default icon off and sets up the label,
 * parallelUpdate places the label and hands it the raw text on every pass, and destroy frees it.
 * Width handling is left to the base entry.
 */
package org.ValreRix.ThermalFlow.BlockEntry;

import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import org.ValreRix.ThermalFlow.BlockView.Text.TFVerticalCenteredTextRender;
import org.ValreRix.ThermalFlow.EditorListener;

public class RightTittledFlowEntry extends MidEntry {

    private OHString text = new OHString("name");
    private final TFVerticalCenteredTextRender tittle = new TFVerticalCenteredTextRender();

    public RightTittledFlowEntry() {

    }

    public RightTittledFlowEntry(OHString text){
        this.text = text;
    }

    @Override
    public void start(EditorListener editorListener) {
        super.start(editorListener);

        super.setShowIcon(false);//Disable Default render icon

        tittle.start(editorListener);
        tittle.setResolution(12);
        tittle.setFontScale(2.8f);
    }

    @Override
    public void parallelUpdate(EditorListener editorListener) {
        // Once the base update has run, the label's right edge sits 5 units inside rect. For
        // example, rect.x 0, rect.w 40 and a label width of 15 give x = 20.
        super.parallelUpdate(editorListener);

        //Adjust the tittle position:
        tittle.setX(rect.x + rect.w - 5f - tittle.measureSizeX());
        tittle.setY(rect.y);
        tittle.setW(rect.w);
        tittle.setH(rect.h);
        tittle.setLayer(rect.layer);
        // The text is passed as it is, with no suffix.
        tittle.setText(text);
        tittle.parallelUpdate(editorListener);
    }

    @Override
    public void destroy(EditorListener editorListener) {
        super.destroy(editorListener);
        tittle.destroy(editorListener);
    }

    public OHString getText() {
        return text;
    }

    public void setText(OHString text) {
        this.text = text;
    }

    @Override
    public float measureHeight() {
        // The height is fixed at 10. The width comes from the base entry, because the width
        // methods are not overridden here.
        return 10f;
    }
}
