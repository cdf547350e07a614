/*
 * Edits a single char through its numeric code: the label shows the code, e.g. 'A' as "65", on a
 * themed background. start sets up the text renderer and the background; each parallelUpdate
 * records the layout in lastRect, rebuilds the label from number, trims it to the width and
 * updates both renderers. openDialog opens an InputFieldDropDown anchored from lastRect, so it
 * should follow at least one parallelUpdate, and the chosen text is turned back into a char. The
 * class holds at most one dropdown at a time, and destroy releases it along with both renderers.
 */
package org.ValreRix.ThermalFlow.BlockView.Input;

import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

import org.ValreRix.ThermalFlow.BlockView.SquareBlock.TFSquareRender;
import org.ValreRix.ThermalFlow.BlockView.Text.TFVerticalCenteredTextRender;
import org.ValreRix.ThermalFlow.Dropdowns.InputFieldDropDown;
import org.ValreRix.ThermalFlow.EditorListener;
import org.ValreRix.ThermalFlow.Rect.MidEntryRect;
import org.ValreRix.ThermalFlow.Theme.ThermalFlowTheme;
import org.ValreRix.ThermalFlow.Utils.RectUtils;

public class TFCharInputField {
    /**
     * The open dropdown or null; replaced by openDialog and cleared by destroy.
     */
    private InputFieldDropDown dropdown;
    private final int PADDING_HORIZONTAL = 2;
    private final int PADDING_VERTICAL = 0;

    private final TFVerticalCenteredTextRender textRender = new TFVerticalCenteredTextRender();
    private final TFSquareRender background = new TFSquareRender();

    /**
     * Title passed to the dropdown; setPopupDialogTittle writes into this instance,
     * setDropdownTittle swaps it for the caller's object.
     */
    private OHString dropdownTittle = new OHString("Tittle");
    /**
     * Stored as a char but edited and shown as its integer code.
     */
    private char number = 0;

    private OHString text = new OHString();

    private final MidEntryRect lastRect = new MidEntryRect();

    private boolean visible = true;

    public void start(EditorListener editorListener) {
        textRender.start(editorListener);

        ThermalFlowTheme theme = editorListener.getTheme();
        background.start(editorListener, theme.inputBackground.getMaterial());
    }

    public void parallelUpdate(
            final float x,
            final float y,
            final int layer,
            final int w,
            final int h,
            final EditorListener editorListener) {
        lastRect.setX(x);
        lastRect.setY(y);
        lastRect.setW(w);
        lastRect.setH(h);
        lastRect.setLayer(layer);

        // The cast to int makes the label the numeric code rather than the character, e.g. 'A'
        // gives "65".
        text.set((int) number + "");
        // Must follow the text.set above, because the measure walks the current contents of text.
        int maxVisibleTextLength = measureMaxVisibleTextLength(w);

        textRender.setVisible(visible);
        textRender.setX(x + PADDING_HORIZONTAL);
        textRender.setW(w - PADDING_HORIZONTAL - PADDING_HORIZONTAL);

        textRender.setY(y + PADDING_VERTICAL + h);
        textRender.setH(h + PADDING_VERTICAL + PADDING_VERTICAL);

        // Text goes on layer + 1 and the background on layer, so the two never share a layer.
        textRender.setLayer(layer + 1);
        textRender.parallelUpdate(editorListener);
        textRender.setText(cutText(maxVisibleTextLength, text));

        background.setVisible(visible);
        background.parallelUpdate(x, y, layer, w, h, 2, editorListener);
    }

    public void openDialog(EditorListener editorListener) {
        // Destroying an earlier dropdown first keeps only one open and drops the reference to the
        // old one.
        if (dropdown != null) {
            dropdown.destroy(editorListener);
            dropdown = null;
        }

        dropdown = new InputFieldDropDown();
        // Anchored at the field's right edge and at y + h + h/2. The initial text (int) number + ""
        // is the numeric code, the same as shown in the label.
        dropdown.inflateEditorPanel(RectUtils.getScreenXCoordinateOf(editorListener.getCamera(), lastRect.x + lastRect.w), RectUtils.getScreenYCoordinateOf(editorListener.getCamera(), lastRect.y + lastRect.h + lastRect.h / 2.0F), dropdownTittle.toString(), editorListener, editorListener.getScript(), new InputFieldDropDown.Listener() {
            public void onSelected(final String result) {
                Engine.runOnEngine(new JAVARuntime.Runnable() {
                    public void run() {
                        // The new value is applied through Engine.runOnEngine instead of directly
                        // in the callback. The cast to char keeps the low 16 bits, so 65601
                        // becomes 65, which is 'A', and a negative result wraps around.
                        setNumber((char) Mathf.stringToInt(result, 0));
                    }
                });
            }
        }, (int) number + "", InputFieldDropDown.Type.Char);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * in the given text, measure the total number of characters that can be displayed of the maximum horizontal
     * space.
     *
     * @param maxWidth The maximum width of the component that is searching for the size of the text
     * @return The number of characters that for textRender.measureCharX it does not exceed the maximum width
     */
    private int measureMaxVisibleTextLength(int maxWidth) {
        // The limit is maxWidth minus three paddings, checked before each character is added, so
        // the last kept character may cross it. Example: maxWidth 20 gives limit 14; with 8-unit
        // digits the sums are 0 and 8 before the first two, then 16 before the third, so "123"
        // keeps 2. Without a break the whole length is returned; empty text returns 0.
        final int textLength = text.length();
        float textLengthStelth = 0;
        int finalTextLength = textLength;

        for (int i = 0; i < textLength; i++) {
            if (textLengthStelth >= maxWidth - PADDING_HORIZONTAL - PADDING_HORIZONTAL - PADDING_HORIZONTAL) {
                finalTextLength = i;
                break;
            }

            char chr = text.charAt(i);
            textLengthStelth += textRender.measureCharX(chr);
        }

        return finalTextLength;
    }

    private String cutText(int cutIndex, OHString text) {
        // cutIndex must not exceed the text length; the value from the width measure never does.
        final char[] textArray = new char[cutIndex];

        for (int i = 0; i < textArray.length; i++) {
            textArray[i] = text.charAt(i);
        }

        return new String(textArray);
    }

    public void destroy(EditorListener editorListener) {
        textRender.destroy(editorListener);
        background.destroy(editorListener);
        // Null check lets destroy run with no dropdown ever opened, or run twice.
        if (dropdown != null) {
            dropdown.destroy(editorListener);
            dropdown = null;
        }
    }

    public char getNumber() {
        return number;
    }

    public void setNumber(char number) {
        // Only stores the value; the label changes on the next parallelUpdate.
        this.number = number;
    }

    public OHString getDropdownTittle() {
        return dropdownTittle;
    }

    public void setDropdownTittle(OHString dropdownTittle) {
        this.dropdownTittle = dropdownTittle;
    }

    public void setPopupDialogTittle(String tittle) {
        this.dropdownTittle.set(tittle);
    }

    public ColorINT getTextColor() {
        return textRender.getTextColor();
    }

    public void setTextColor(ColorINT textColor) {
        textRender.setTextColor(textColor);
    }

    public void setBackgroundMaterial(Material subject) {
        background.setMaterial(subject);
    }

    public Material getBackgroundMaterial() {
        return background.getMaterial();
    }

    public MidEntryRect getLastRect() {
        return lastRect;
    }

    public int getFontResolution() {
        return textRender.getResolution();
    }

    public void setFontResolution(int fontResolution) {
        textRender.setResolution(fontResolution);
    }

    public float getFontScale() {
        return textRender.getFontScale();
    }

    public void setFontScale(float fontScale) {
        textRender.setFontScale(fontScale);
    }
}
