/*
 * Lets the user pick a Java class and shows its simple name on a themed background. The choice is
 * held twice: className as text and cls as the resolved Class, and each parallelUpdate compares
 * them and re-resolves cls through the editor's provider when they differ. start sets up the
 * renderers; parallelUpdate records the layout, draws the label and trims it to the width;
 * dispatchTouch opens a type dialog whose selection sets both fields together. getCls turns a null
 * class into Object, so the label always names some class.
 */
package org.ValreRix.ThermalFlow.BlockView.Input;

import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import org.ValreRix.ThermalFlow.BlockView.SquareBlock.TFSquareRender;
import org.ValreRix.ThermalFlow.BlockView.Text.TFVerticalCenteredTextRender;
import org.ValreRix.ThermalFlow.Dropdowns.ClassTypeDialogDropDown;
import org.ValreRix.ThermalFlow.EditorListener;
import org.ValreRix.ThermalFlow.Rect.MidEntryRect;
import org.ValreRix.ThermalFlow.Theme.ThermalFlowTheme;

public class TFClassTypeInputField {
    /**
     * Resolved class; may be null between updates, which getCls reports as Object.
     */
    private Class cls;
    private final int PADDING_HORIZONTAL = 2;
    private final int PADDING_VERTICAL = 0;

    private final TFVerticalCenteredTextRender textRender = new TFVerticalCenteredTextRender();
    private final TFSquareRender background = new TFSquareRender();

    /**
     * Starts as the full name of Object, so the first update resolves to a class already matching
     * the initial cls fallback.
     */
    private OHString className = new OHString(Object.class.getName());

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

        // The label is built from cls before the sync below, so a name set through setClassName
        // shows on the following update. Example: java.lang.String is shown as "String".
        text.set(getCls().getSimpleName());
        int maxVisibleTextLength = measureMaxVisibleTextLength(w);

        // getCls here replaces a null cls with Object first, so the comparison always has a name
        // to check.
        if(cls == null || !className.equals(getCls().getName())){
            // The exact text "null" leaves cls null instead of looking it up, and getCls later
            // reports Object.
            if(!className.equals("null")) {
                cls = editorListener.getProvider().find(className);
            }else{
                cls = null;
            }
        }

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
        background.parallelUpdate(x, y, layer, w, h,2, editorListener);
    }

    public void dispatchTouch(EditorListener editorListener){
        // A new dialog on each touch, kept only by the dialog call itself; it is not held or
        // destroyed by this class.
        ClassTypeDialogDropDown classTypeDialogDropDown = new ClassTypeDialogDropDown();
        classTypeDialogDropDown.inflateEditorPanel("Type", editorListener, new ClassTypeDialogDropDown.Listener() {
            @Override
            public void onSelected(Class cls) {
                // A null selection falls back to Object rather than clearing the field.
                if(cls == null) {
                    cls = Object.class;
                }

                TFClassTypeInputField.this.cls = cls;
                // Setting both fields together makes the next update's comparison match, so the
                // provider is not consulted. className gets a new OHString, so an object returned
                // earlier by getClassName keeps the old name.
                TFClassTypeInputField.this.className = new OHString(cls.getName());
            }

            @Override
            public void onCancel() { }
        });
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public OHString getClassName() {
        return className;
    }

    public void setClassName(OHString className) {
        this.className = className;
    }

    public void setClassName(String className) {
        // Wraps the text in a new OHString; cls is brought in line on the next parallelUpdate.
        this.className = new OHString(className);
    }

    public Class getCls() {
        if(cls == null){
            cls = Object.class;
        }

        return cls;
    }

    public void setCls(Class cls) {
        // Does not touch className, so unless the names match the next update resolves cls again
        // from className.
        this.cls = cls;
    }

    /**
     * in the given text, measure the total number of characters that can be displayed of the maximum horizontal
     * space.
     *
     * @param maxWidth The maximum width of the component that is searching for the size of the text
     * @return The number of characters that for textRender.measureCharX it does not exceed the maximum width
     */
    private int measureMaxVisibleTextLength(int maxWidth) {
        final int textLength = text.length();
        float textLengthStelth = 0;
        int finalTextLength = textLength;

        for (int i = 0; i < textLength; i++) {
            // The limit is maxWidth minus three paddings and is checked before each character is
            // added, so the last kept character may cross it; with no break the full length is
            // returned, and empty text returns 0.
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
