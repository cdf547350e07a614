/*
 * Shows the name of a chosen variable as a label over a background block whose width grows with
 * the text, or the literal "null" when none is set. parallelUpdate derives the width from the text
 * renderer's measured size, records the bounds in lastRect and lays out text and background, with
 * no character clipping. dispatchTouch opens a variable picker anchored from lastRect and writes
 * the choice into variableName directly inside the callback. The name object is either a clone
 * made on first selection or one shared with a caller through setVariableName(OHString).
 */
package org.ValreRix.ThermalFlow.BlockView.Input;

import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

import org.ValreRix.ThermalFlow.BlockView.SquareBlock.TFSquareRender;
import org.ValreRix.ThermalFlow.BlockView.Text.TFVerticalCenteredTextRender;
import org.ValreRix.ThermalFlow.Dropdowns.GetVariableDropDown;
import org.ValreRix.ThermalFlow.EditorListener;
import org.ValreRix.ThermalFlow.Rect.MidEntryRect;
import org.ValreRix.ThermalFlow.Theme.ThermalFlowTheme;
import org.ValreRix.ThermalFlow.Utils.RectUtils;
import org.ValreRix.ThermalFlow.Variable.ThermalFlowVariable;

public class TFVariableInputField {

    //----Graphics----//
    private final int PADDING_HORIZONTAL = 2;
    private final int PADDING_VERTICAL = 0;
    private final TFVerticalCenteredTextRender textRender = new TFVerticalCenteredTextRender();
    private final TFSquareRender background = new TFSquareRender();

    //----Content----//
    private OHString variableName = null;
    private GetVariableDropDown getVariableDropDown;

    private final MidEntryRect lastRect = new MidEntryRect();
    private boolean visible = true;

    public void start(EditorListener listener) {
        textRender.start(listener);
        ThermalFlowTheme theme = listener.getTheme();
        background.start(listener, theme.inputBackground.getMaterial());
    }

    /**
     * measureWidth runs before this update's setText, so it reads the renderer as left by the
     * previous call; if the measured size follows the text, a new name resizes the field one
     * update later.
     */
    public void parallelUpdate(float x, float y, int layer, int h, EditorListener listener) {
        int w = measureWidth();
        lastRect.setX(x);
        lastRect.setY(y);
        lastRect.setW(w);
        lastRect.setH(h);
        lastRect.setLayer(layer);

        //----Text----//
        textRender.setVisible(visible);
        textRender.setX(x + PADDING_HORIZONTAL);
        // The text box is w minus two paddings, which is the measured text width plus one padding,
        // because measureWidth added three.
        textRender.setW(w - PADDING_HORIZONTAL - PADDING_HORIZONTAL);
        textRender.setY(y + PADDING_VERTICAL + h);
        textRender.setH(h + PADDING_VERTICAL + PADDING_VERTICAL);
        textRender.setLayer(layer + 1);
        textRender.parallelUpdate(listener);
        if (variableName != null) {
            textRender.setText(variableName);
        } else {
            textRender.setText("null");
        }

        //----Background----//
        background.setVisible(visible);
        background.parallelUpdate(x, y, layer, w, h, 2, listener);
    }

    /**
     * Replaces any open picker with a new one titled "Variables", anchored at the right edge of
     * lastRect and at y - h, converted to screen coordinates through the camera.
     */
    public void dispatchTouch(EditorListener listener) {
        if (getVariableDropDown != null) {
            getVariableDropDown.destroy(listener);
            getVariableDropDown = null;
        }
        getVariableDropDown = new GetVariableDropDown();
        getVariableDropDown.inflateEditorPanel(RectUtils.getScreenXCoordinateOf(listener.getCamera(), lastRect.x + lastRect.w),
                RectUtils.getScreenYCoordinateOf(listener.getCamera(), lastRect.y - lastRect.h),
                "Variables", listener, listener.getScript(), new GetVariableDropDown.Listener() {
                    @Override
                    public void onSelected(ThermalFlowVariable variable) {
                        // Unlike the number and string fields, the choice is applied at once
                        // inside the callback, with no Engine.runOnEngine step.
                        if (variable != null) {
                            if (variableName == null) {
                                // The first selection stores variable.getName().clone(). Later
                                // selections write into the object already held, which may be one
                                // a caller passed to setVariableName(OHString).
                                variableName = variable.getName().clone();
                            } else {
                                variableName.set(variable.getName());
                            }
                        } else {
                            // A null pick clears the name, so the label falls back to "null" and
                            // the next pick clones again.
                            variableName = null;
                        }
                    }
                });
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Takes the measured text width truncated to int, raises it to at least 10 and adds three
     * paddings. For example, 7.9 gives max(10, 7) + 6 = 16, and 35.6 gives 35 + 6 = 41.
     */
    public int measureWidth() {
        int minTextSize = Mathf.max(10, (int) textRender.measureSizeX());
        return minTextSize + PADDING_HORIZONTAL + PADDING_HORIZONTAL + PADDING_HORIZONTAL;
    }

    /**
     * Frees both renderers and any open picker and clears that reference.
     */
    public void destroy(EditorListener listener) {
        textRender.destroy(listener);
        background.destroy(listener);
        if (getVariableDropDown != null) {
            getVariableDropDown.destroy(listener);
            getVariableDropDown = null;
        }
    }

    public OHString getVariableName() {
        return variableName;
    }

    /**
     * Stores the caller's object, so later selections and setVariableName(String) calls write into
     * it; passing null resets the label to "null".
     */
    public void setVariableName(OHString variableName) {
        this.variableName = variableName;
    }

    /**
     * Allocates only when no name is held; otherwise it writes into the current object, which
     * reaches anyone sharing it.
     */
    public void setVariableName(String string) {
        if (variableName == null) {
            variableName = new OHString(string);
        } else {
            variableName.set(string);
        }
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
     * Returns the live rect, whose width is the derived one from measureWidth rather than a
     * caller-supplied value.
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
