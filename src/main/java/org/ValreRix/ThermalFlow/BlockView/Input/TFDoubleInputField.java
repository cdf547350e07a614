/*
 * Shows a double as a text label over a themed background square and lets the user replace it
 * through a popup dropdown. Each parallelUpdate stores the field's rectangle in lastRect, formats
 * number into text, trims that text to the usable width and pushes position, layer and visibility
 * to both renders. openDialog reads lastRect to place the popup, and the popup's result is parsed
 * back into number on the engine, so it appears from the next parallelUpdate on. destroy releases
 * both renders and any popup that is still open.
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

public class TFDoubleInputField {

    /**
     * Popup created by openDialog, or null when none is open; openDialog and destroy both release
     * it before dropping the reference.
     */
    private InputFieldDropDown dropdown;

    private final int PADDING_HORIZONTAL = 2;
    private final int PADDING_VERTICAL = 0;

    private final TFVerticalCenteredTextRender textRender = new TFVerticalCenteredTextRender();
    private final TFSquareRender background = new TFSquareRender();

    private OHString dropdownTittle = new OHString("Tittle");

    private double number = 0;
    /**
     * Reused buffer for number's string form, rewritten on every parallelUpdate before it is
     * measured and cut.
     */
    private OHString text = new OHString();

    /**
     * Geometry from the latest parallelUpdate, which openDialog needs in order to anchor the
     * popup.
     */
    private final MidEntryRect lastRect = new MidEntryRect();

    /**
     * Only stored here; the renders receive it on the next parallelUpdate.
     */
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

        // Uses Java's double formatting, so 2 shows as "2.0" and 1e10 as "1.0E10".
        text.set(number + "");

        int writableLength = measureMaxVisibleTextLength(w);

        textRender.setVisible(visible);
        // The text is inset by PADDING_HORIZONTAL on each side, so a 40-wide field leaves 36 for
        // text, and sits one layer above the background.
        textRender.setX(x + PADDING_HORIZONTAL);
        textRender.setW(w - PADDING_HORIZONTAL - PADDING_HORIZONTAL);
        textRender.setY(y + PADDING_VERTICAL + h);
        textRender.setH(h + PADDING_VERTICAL + PADDING_VERTICAL);
        textRender.setLayer(layer + 1);
        textRender.parallelUpdate(listener);
        textRender.setText(cutText(writableLength, text));

        background.setVisible(visible);
        background.parallelUpdate(x, y, layer, w, h, PADDING_HORIZONTAL, listener);
    }

    public void openDialog(EditorListener listener) {
        if (this.dropdown != null) {
            dropdown.destroy(listener);
            dropdown = null;
        }
        dropdown = new InputFieldDropDown();
        // The popup is anchored at world point (x + w, y + 1.5h), converted to screen space
        // through the camera; x 10, w 40, y 20, h 8 gives (50, 32).
        dropdown.inflateEditorPanel(
                RectUtils.getScreenXCoordinateOf(listener.getCamera(), lastRect.x + lastRect.w),
                RectUtils.getScreenYCoordinateOf(listener.getCamera(), lastRect.y + lastRect.h + (lastRect.h / 2f)),
                dropdownTittle.toString(),
                listener,
                listener.getScript(),
                new InputFieldDropDown.Listener() {
                    @Override
                    public void onSelected(String result) {
                        // Parsing and assignment are handed to Engine.runOnEngine instead of
                        // running inside the callback, with 0 passed to the parser as the
                        // fallback.
                        Engine.runOnEngine(new JAVARuntime.Runnable() {
                            @Override
                            public void run() {
                                setNumber(Mathf.stringToDouble(result, 0));
                            }
                        });
                    }
                },
                number + "",
                InputFieldDropDown.Type.Double
        );
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Sums measured glyph widths until the total reaches w minus 6 and returns how many leading
     * characters that covers. The check comes before each addition, so the last kept character may
     * overrun the limit. With w 30 the limit is 24; at 7 per glyph the sums run 0, 7, 14, 21, 28,
     * so four characters pass and "3.14159" shows as "3.14". A w of 6 or less keeps nothing.
     */
    private int measureMaxVisibleTextLength(int w) {
        int wLength = text.length();
        float counted = 0;
        for (int i = 0; i < wLength; i++) {
            if (counted >= w - 3f * 2f) {
                wLength = i;
                break;
            }
            char a = text.charAt(i);
            counted += textRender.measureCharX(a);
        }
        return wLength;
    }

    /**
     * writableLength never exceeds text's length, because the measuring loop is bounded by it, so
     * charAt stays in range.
     */
    private String cutText(int writableLength, OHString text) {
        char[] a = new char[writableLength];
        for (int i = 0; i < a.length; i++) a[i] = text.charAt(i);
        return new String(a);
    }

    public void destroy(EditorListener listener) {
        textRender.destroy(listener);
        background.destroy(listener);
        if (dropdown != null) {
            dropdown.destroy(listener);
            dropdown = null;
        }
    }

    public double getNumber() {
        return number;
    }

    public void setNumber(double number) {
        this.number = number;
    }

    public OHString getDropdownTittle() {
        return dropdownTittle;
    }

    /**
     * Replaces the title object, whereas setPopupDialogTittle edits the current one in place and
     * so changes it for any other holder too.
     */
    public void setDropdownTittle(OHString dropdownTittle) {
        this.dropdownTittle = dropdownTittle;
    }

    public void setPopupDialogTittle(String Tittle) {
        this.dropdownTittle.set(Tittle);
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

    public MidEntryRect getLastRect() {
        return lastRect;
    }

    public int getFontResolution() {
        return textRender.getResolution();
    }

    public void setFontResolution(int resolution) {
        textRender.setResolution(resolution);
    }

    public float getFontScale() {
        return textRender.getFontScale();
    }

    public void setFontScale(float fontScale) {
        textRender.setFontScale(fontScale);
    }
}
