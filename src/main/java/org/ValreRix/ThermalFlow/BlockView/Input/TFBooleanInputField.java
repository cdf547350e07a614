/*
 * Shows a boolean as the word TRUE or FALSE on a themed background and flips the value on each
 * touch. start must run first; it sets up the text renderer and the background with the theme's
 * input background material. Each parallelUpdate call records the given layout in lastRect,
 * rebuilds the label from value, trims it to the width and pushes position, visibility and text to
 * both renderers. dispatchTouch, toggle and setValue only change the field, so the new label
 * appears on the next parallelUpdate; destroy releases both renderers.
 */
package org.ValreRix.ThermalFlow.BlockView.Input;

import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import org.ValreRix.ThermalFlow.BlockView.SquareBlock.TFSquareRender;
import org.ValreRix.ThermalFlow.BlockView.Text.TFVerticalCenteredTextRender;
import org.ValreRix.ThermalFlow.EditorListener;
import org.ValreRix.ThermalFlow.Rect.MidEntryRect;
import org.ValreRix.ThermalFlow.Theme.ThermalFlowTheme;

public class TFBooleanInputField {
    /**
     * Inset between the field edge and the text on each side; the width measure subtracts it three
     * times.
     */
    private final int PADDING_HORIZONTAL = 2;
    private final int PADDING_VERTICAL = 0;

    private final TFVerticalCenteredTextRender textRender = new TFVerticalCenteredTextRender();
    private final TFSquareRender background = new TFSquareRender();

    /**
     * Source of the label; read only inside parallelUpdate, so changes show up one update later.
     */
    private boolean value = false;

    private OHString text = new OHString();

    /**
     * One instance reused on every update; getLastRect hands out this same object, so holders see
     * it change on later updates.
     */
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

        // The label is rebuilt on every update so a toggle or setValue since the last call is
        // shown now.
        text.set(value ? "TRUE" : "FALSE");
        // Must follow the text.set above, because the measure walks the current contents of text.
        int maxVisibleTextLength = measureMaxVisibleTextLength(w);

        textRender.setVisible(visible);
        textRender.setX(x + PADDING_HORIZONTAL);
        textRender.setW(w - PADDING_HORIZONTAL - PADDING_HORIZONTAL);

        textRender.setY(y + PADDING_VERTICAL + h);
        textRender.setH(h+PADDING_VERTICAL+ PADDING_VERTICAL);

        // Text goes on layer + 1 while the background stays on layer, so the two never share a
        // layer.
        textRender.setLayer(layer + 1);
        textRender.parallelUpdate(editorListener);
        // Gets the first maxVisibleTextLength characters of the label as a new String; the full
        // label is kept in text for the next update.
        textRender.setText(cutText(maxVisibleTextLength, text));

        background.setVisible(visible);
        background.parallelUpdate(x, y, layer, w, h,2, editorListener);
    }

    public void dispatchTouch(EditorListener editorListener){
        toggle();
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
        // The limit is maxWidth minus three paddings, and it is checked before each character is
        // added, so the last kept character may cross it. Example: maxWidth 40 gives limit 34;
        // with characters 10 units wide the running sums are 0, 10, 20 and 30 before the first
        // four, and 40 before the fifth, so "FALSE" keeps 4. With no break the whole length is
        // returned; empty text returns 0.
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
    }

    public boolean isValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }

    public void toggle(){
        // Only flips the flag; the label follows on the next parallelUpdate.
        this.value = !this.value;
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
