package org.ValreRix.ThermalFlow.BlockView.Input;

import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

import org.ValreRix.ThermalFlow.BlockView.SquareBlock.TFSquareRender;
import org.ValreRix.ThermalFlow.BlockView.Text.TFVerticalCenteredTextRender;
import org.ValreRix.ThermalFlow.Dropdowns.GetClassVariableDropDown;
import org.ValreRix.ThermalFlow.EditorListener;
import org.ValreRix.ThermalFlow.Rect.MidEntryRect;
import org.ValreRix.ThermalFlow.Theme.ThermalFlowTheme;
import org.ValreRix.ThermalFlow.Utils.RectUtils;

/**
 * Lets the user pick a variable of a class and shows its name, or "null" when none is set, on a
 * themed background whose width follows the text. start sets up the renderers; parallelUpdate
 * takes its width from measureWidth, records the layout in lastRect and pushes position, text and
 * visibility to both renderers. dispatchTouch opens a GetClassVariableDropDown listing the
 * variables of classType, anchored from lastRect, so it should follow at least one parallelUpdate.
 * At most one dropdown is held at a time, and destroy releases it with both renderers.
 */
public class TFClassVariableInputField {
    private GetClassVariableDropDown getVariableDropDown;
    private final int PADDING_HORIZONTAL = 2;
    private final int PADDING_VERTICAL = 0;

    private final TFVerticalCenteredTextRender textRender = new TFVerticalCenteredTextRender();
    private final TFSquareRender background = new TFSquareRender();

    /**
     * Class whose variables the dropdown lists; it is passed through as is, including null.
     */
    private Class classType;
    /**
     * Null means no variable chosen; the label then shows "null".
     */
    private OHString variableName = null;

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
            final int h,
            final EditorListener editorListener) {
        // measureWidth runs before this update's setText, so it reads whatever text the renderer
        // held from the previous update.
        int w = measureWidth();

        lastRect.setX(x);
        lastRect.setY(y);
        lastRect.setW(w);
        lastRect.setH(h);
        lastRect.setLayer(layer);

        textRender.setVisible(visible);
        textRender.setX(x + PADDING_HORIZONTAL);
        textRender.setW(w - PADDING_HORIZONTAL - PADDING_HORIZONTAL);

        textRender.setY(y + PADDING_VERTICAL + h);
        textRender.setH(h + PADDING_VERTICAL + PADDING_VERTICAL);

        // Text goes on layer + 1 and the background on layer, so the two never share a layer.
        textRender.setLayer(layer + 1);
        textRender.parallelUpdate(editorListener);

        if(variableName != null) {
            textRender.setText(variableName);
        }else{
            textRender.setText("null");
        }

        background.setVisible(visible);
        background.parallelUpdate(x, y, layer, w, h,2, editorListener);
    }

    public void dispatchTouch(EditorListener editorListener){
        // Destroying an earlier dropdown first keeps only one open and drops the reference to the
        // old one.
        if(getVariableDropDown != null){
            getVariableDropDown.destroy(editorListener);
            getVariableDropDown = null;
        }

        getVariableDropDown = new GetClassVariableDropDown();
        // Anchored at the field's right edge and at y minus h, converted to screen coordinates
        // through the editor camera.
        getVariableDropDown.inflateEditorPanel(RectUtils.getScreenXCoordinateOf(editorListener.getCamera(), lastRect.x + lastRect.w), RectUtils.getScreenYCoordinateOf(editorListener.getCamera(), lastRect.y - lastRect.h), "Variables", classType, editorListener, new GetClassVariableDropDown.Listener() {
            @Override
            public void onSelected(String name) {
                if(name != null) {
                    // An existing OHString is updated in place, so an object returned earlier by
                    // getVariableName sees the new name; a null name clears the field.
                    if (variableName == null) {
                        variableName = new OHString(name);
                    } else {
                        variableName.set(name);
                    }
                }else{
                    variableName = null;
                }
            }
        });
    }

    public Class getClassType() {
        return classType;
    }

    public void setClassType(Class classType) {
        this.classType = classType;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int measureWidth(){
        // The text width is floored at 10 and then three paddings are added: a measured 4 gives
        // 16, a measured 30 gives 36.
        int width = Mathf.max(10, (int)textRender.measureSizeX());
        return width + PADDING_HORIZONTAL+ PADDING_HORIZONTAL+ PADDING_HORIZONTAL;
    }
    public void destroy(EditorListener editorListener) {
        textRender.destroy(editorListener);
        background.destroy(editorListener);
        // Null check lets destroy run with no dropdown ever opened, or run twice.
        if(getVariableDropDown != null){
            getVariableDropDown.destroy(editorListener);
            getVariableDropDown = null;
        }
    }

    public OHString getVariableName() {
        return variableName;
    }

    public void setVariableName(OHString variableName) {
        // Stores the caller's object itself, so later writes through either reference are shared.
        this.variableName = variableName;
    }

    public void setVariableName(String variableName) {
        // Reuses the existing OHString when there is one, the same way the dropdown selection
        // does.
        if (this.variableName == null) {
            this.variableName = new OHString(variableName);
        } else {
            this.variableName.set(variableName);
        }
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
