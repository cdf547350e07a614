/*
 * Shows an editable string as a padded label over a background block, clipped to the field width,
 * and edits it through a dropdown in String mode. parallelUpdate stores its bounds in lastRect,
 * counts how many leading characters of text fit and repositions the text and background
 * renderers. It then hands the text renderer a trimmed copy. openDialog anchors the dropdown from
 * lastRect, so it relies on an earlier parallelUpdate, and writes the chosen string back through
 * Engine.runOnEngine. The text object is shared with callers of getText and setText(OHString), so
 * in-place writes reach them as well.
 */
package org.ValreRix.ThermalFlow.BlockView.Input;

import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import org.ValreRix.ThermalFlow.BlockView.SquareBlock.TFSquareRender;
import org.ValreRix.ThermalFlow.BlockView.Text.TFVerticalCenteredTextRender;
import org.ValreRix.ThermalFlow.Dropdowns.InputFieldDropDown;
import org.ValreRix.ThermalFlow.EditorListener;
import org.ValreRix.ThermalFlow.Rect.MidEntryRect;
import org.ValreRix.ThermalFlow.Theme.ThermalFlowTheme;
import org.ValreRix.ThermalFlow.Utils.RectUtils;

public class TFStringInputField {

    //----Graphics----//
    private final int PADDING_HORIZONTAL = 2;
    private final int PADDING_VERTICAL = 0;
    private final TFVerticalCenteredTextRender textRender = new TFVerticalCenteredTextRender();
    private final TFSquareRender background = new TFSquareRender();

    //----Dropdown----//
    private InputFieldDropDown dropdown;
    private OHString dropdownTittle = new OHString("Tittle");

    //----Content----//
    private OHString text = new OHString("String");

    /**
     * Bounds from the latest parallelUpdate, used by openDialog and returned live by getLastRect.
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
        int textChars = measureMaxVisibleTextLength(w);

        textRender.setVisible(visible);
        textRender.setX(x + PADDING_HORIZONTAL);
        textRender.setW(w - PADDING_HORIZONTAL - PADDING_HORIZONTAL);
        // Text is placed at y + h with height h, and one layer above the background drawn at
        // layer.
        textRender.setY(y + PADDING_VERTICAL + h);
        textRender.setH(h + PADDING_VERTICAL + PADDING_VERTICAL);
        textRender.setLayer(layer + 1);
        textRender.parallelUpdate(listener);
        // The trimmed copy is built fresh each update; text itself keeps its full length.
        textRender.setText(cutText(textChars, text));

        //----Background----//
        background.setVisible(visible);
        background.parallelUpdate(x, y, layer, w, h, 2, listener);
    }

    /**
     * Replaces any open dropdown with a new one prefilled with the current text and anchored at
     * the right edge of lastRect in screen coordinates.
     */
    public void openDialog(EditorListener listener) {
        if (dropdown != null) {
            dropdown.destroy(listener);
            dropdown = null;
        }
        dropdown = new InputFieldDropDown();
        dropdown.inflateEditorPanel(RectUtils.getScreenXCoordinateOf(listener.getCamera(), lastRect.x + lastRect.w),
                RectUtils.getScreenYCoordinateOf(listener.getCamera(), (lastRect.y + lastRect.h) + (lastRect.h / 2.0F)),
                dropdownTittle.toString(), listener, listener.getScript(), new InputFieldDropDown.Listener() {
                    @Override
                    public void onSelected(final String result) {
                        // The write is deferred through Engine.runOnEngine, so the label changes
                        // only after the engine runs it and a later parallelUpdate redraws.
                        Engine.runOnEngine(
                                new JAVARuntime.Runnable() {
                                    @Override
                                    public void run() {
                                        // Resolves to the String overload, which writes into the
                                        // existing OHString instead of swapping the reference.
                                        TFStringInputField.this.setText(result);
                                    }
                                }
                        );
                    }
                }, getText().toString(), InputFieldDropDown.Type.String);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Counts the characters that fit under maxWidth minus 6 by adding each character's measured
     * width. The check precedes the addition, so the final character may cross the limit. For
     * example, maxWidth 30 gives a limit of 24, and 10-unit characters give sums 0, 10, 20, 30 and
     * a result of 3. Empty text yields 0.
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
     * Copies the leading countx characters into a new String; countx has to stay within the text
     * length.
     */
    private String cutText(int countx, OHString text) {
        char[] chars = new char[countx];
        for (int i = 0; i < countx; i++) {
            chars[i] = text.charAt(i);
        }
        return new String(chars);
    }

    /**
     * Frees the renderers and any open dropdown and clears that reference.
     */
    public void destroy(EditorListener listener) {
        textRender.destroy(listener);
        background.destroy(listener);
        if (dropdown != null) {
            dropdown.destroy(listener);
            dropdown = null;
        }
    }

    public OHString getText() {
        return text;
    }

    /**
     * Keeps the caller's object itself, so later setText(String) calls and dialog results write
     * into it.
     */
    public void setText(OHString text) {
        this.text = text;
    }

    public void setText(String string) {
        text.set(string);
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

    public OHString getDropdownTittle() {
        return dropdownTittle;
    }

    public void setDropdownTittle(OHString dropdownTittle) {
        this.dropdownTittle = dropdownTittle;
    }

    /**
     * Writes into the current title object, which may be one supplied through setDropdownTittle.
     */
    public void setPopupDialogTittle(String dropdownTittle) {
        this.dropdownTittle.set(dropdownTittle);
    }

    /**
     * Live rect overwritten by each parallelUpdate.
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
