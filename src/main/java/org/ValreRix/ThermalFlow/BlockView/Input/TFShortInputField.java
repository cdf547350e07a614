/*
 * Draws an editable short value as a padded label over a background block, with the label clipped
 * to the field width, and lets the user change the value through a dropdown editor. Each
 * parallelUpdate call rebuilds the label from number, records the given bounds in lastRect, counts
 * how many leading characters fit and repositions both renderers. openDialog places the dropdown
 * from lastRect, so it depends on an earlier parallelUpdate. The picked value returns through
 * Engine.runOnEngine into number and appears on the following update. start gives both renderers
 * the listener, and the background also gets the theme's input material.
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

public class TFShortInputField {

    //----Graphics----//
    private final int PADDING_HORIZONTAL = 2;
    private final int PADDING_VERTICAL = 0;
    private final TFVerticalCenteredTextRender textRender = new TFVerticalCenteredTextRender();
    private final TFSquareRender background = new TFSquareRender();

    //----Dropdown----//
    private InputFieldDropDown dropdown;
    private OHString dropdownTittle = new OHString("Tittle");
    /**
     * Source of truth for the label: text is regenerated from this value on every update, so a
     * write here shows only after the next parallelUpdate.
     */
    private short number = 0;

    //----Content----//
    private OHString text = new OHString();

    /**
     * Bounds from the latest parallelUpdate, read by openDialog to anchor the dropdown.
     */
    private final MidEntryRect lastRect = new MidEntryRect();
    private boolean visible = true;

    public void start(EditorListener listener) {
        textRender.start(listener);
        ThermalFlowTheme theme = listener.getTheme();
        background.start(listener, theme.inputBackground.getMaterial());
    }

    public void parallelUpdate(float x, float y, int layer, int w, int h, EditorListener listener) {
        lastRect.setX(x);
        lastRect.setY(y);
        lastRect.setW(w);
        lastRect.setH(h);
        lastRect.setLayer(layer);

        //----Text----//
        text.set(number + "");
        int textChars = measureMaxVisibleTextLength(w);

        textRender.setVisible(visible);
        textRender.setX(x + PADDING_HORIZONTAL);
        textRender.setW(w - PADDING_HORIZONTAL - PADDING_HORIZONTAL);
        // The vertically centered renderer is given y + h and height h; with zero vertical padding
        // the padding terms add nothing.
        textRender.setY(y + PADDING_VERTICAL + h);
        textRender.setH(h + PADDING_VERTICAL + PADDING_VERTICAL);
        // One layer above the background, which is drawn at layer itself.
        textRender.setLayer(layer + 1);
        textRender.parallelUpdate(listener);
        // textChars is at most the label length, so cutText reads only valid indices.
        textRender.setText(cutText(textChars, text));

        //----Background----//
        background.setVisible(visible);
        background.parallelUpdate(x, y, layer, w, h, 2, listener);
    }

    /**
     * Replaces any open dropdown with a fresh one in Short mode, prefilled with the current number
     * and anchored at the right edge of lastRect after camera conversion to screen coordinates.
     */
    public void openDialog(EditorListener listener) {
        if (dropdown != null) {
            dropdown.destroy(listener);
            dropdown = null;
        }
        dropdown = new InputFieldDropDown();
        // The y anchor sits half a field height past y + h; with y 100 and h 20 it is 130 before
        // conversion.
        dropdown.inflateEditorPanel(RectUtils.getScreenXCoordinateOf(listener.getCamera(), lastRect.x + lastRect.w),
                RectUtils.getScreenYCoordinateOf(listener.getCamera(), (lastRect.y + lastRect.h) + (lastRect.h / 2.0F)),
                dropdownTittle.toString(), listener, listener.getScript(), new InputFieldDropDown.Listener() {
                    @Override
                    public void onSelected(final String result) {
                        // The result is applied through Engine.runOnEngine rather than directly in
                        // the callback, so number changes only when the engine runs the runnable.
                        Engine.runOnEngine(
                                new JAVARuntime.Runnable() {
                                    @Override
                                    public void run() {
                                        // A parsed value outside the short range wraps under the
                                        // (short) cast instead of being clamped.
                                        TFShortInputField.this.setNumber((short) Mathf.stringToInt(result, 0));
                                    }
                                }
                        );
                    }
                }, number + "", InputFieldDropDown.Type.Short);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Sums per-character widths until the running total reaches maxWidth minus three paddings (6).
     * The test runs before each character is added, so the last counted character can overshoot.
     * For example, maxWidth 20 gives a limit of 14, and 5-unit characters give sums 0, 5, 10, 15
     * and a result of 3. Empty text returns 0, and text that never reaches the limit returns its
     * full length.
     */
    private int measureMaxVisibleTextLength(int maxWidth) {
        int textLen = text.length();
        float summedChars = 0;
        int lastIndex = textLen;
        for (int i = 0; i < textLen; i++) {
            if (summedChars >= maxWidth - (PADDING_HORIZONTAL + PADDING_HORIZONTAL + PADDING_HORIZONTAL)) {
                lastIndex = i;
                break;
            }
            char currentChar = text.charAt(i);
            summedChars += textRender.measureCharX(currentChar);
        }

        return lastIndex;
    }

    /**
     * Copies the first countx characters into a new String; countx must not exceed the text
     * length, which the measuring step ensures.
     */
    private String cutText(int countx, OHString text) {
        char[] chars = new char[countx];
        for (int i = 0; i < countx; i++) {
            chars[i] = text.charAt(i);
        }
        return new String(chars);
    }

    /**
     * Releases both renderers and any open dropdown, clearing the reference so a repeated call
     * skips the dropdown.
     */
    public void destroy(EditorListener listener) {
        textRender.destroy(listener);
        background.destroy(listener);
        if (dropdown != null) {
            dropdown.destroy(listener);
            dropdown = null;
        }
    }

    public short getNumber() {
        return number;
    }

    /**
     * Does not touch the label directly; the next parallelUpdate regenerates it from this value.
     */
    public void setNumber(short number) {
        this.number = number;
    }

    public OHString getDropdownTittle() {
        return dropdownTittle;
    }

    /**
     * Stores the caller's object itself, so later setPopupDialogTittle calls write into that
     * shared instance.
     */
    public void setDropdownTittle(OHString dropdownTittle) {
        this.dropdownTittle = dropdownTittle;
    }

    /**
     * Writes into the current title object in place rather than replacing it.
     */
    public void setPopupDialogTittle(String string) {
        dropdownTittle.set(string);
    }

    public ColorINT getTextColor() {
        return textRender.getTextColor();
    }

    public void setTextColor(ColorINT textColor) {
        textRender.setTextColor(textColor);
    }

    public void setBackgroundMaterial(Material material) {
        background.setMaterial(material);
    }

    public Material getBackgroundMaterial() {
        return background.getMaterial();
    }

    /**
     * Returns the live rect that every parallelUpdate overwrites, not a snapshot.
     */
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
