/*
 * Holds the theme's visual elements as public annotated ThemeElement fields and drives all of them
 * through reflection. onSurfaceCreated gives each element a texture from the theme asset folder
 * and a colour. update then pushes those values into every element's material, and compareMaterial
 * tells whether a material belongs to any element. Both loops go through getFields, which finds
 * the annotated fields once and caches the list, so a new element needs only a new annotated
 * public ThemeElement field plus its setup in onSurfaceCreated.
 */
package org.ValreRix.ThermalFlow.Theme;

import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.Texture.Manager.TextureManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.ValreRix.ThermalFlow.EditorListener;

public class ThermalFlowTheme {
    @ThemeElementField
    public ThemeElement scriptingBoundingTopBar = new ThemeElement();
    @ThemeElementField
    public ThemeElement scriptingBoundingMiddle = new ThemeElement();
    @ThemeElementField
    public ThemeElement scriptingBoundingBottomBar = new ThemeElement();

    @ThemeElementField
    public ThemeElement blockTopbar = new ThemeElement();
    @ThemeElementField
    public ThemeElement blockTopbarBlue = new ThemeElement();
    @ThemeElementField
    public ThemeElement blockTopbarYellow = new ThemeElement();
    @ThemeElementField
    public ThemeElement blockTopbarGreen = new ThemeElement();
    @ThemeElementField
    public ThemeElement blockTopbarCian = new ThemeElement();
    @ThemeElementField
    public ThemeElement blockMiddle = new ThemeElement();
    @ThemeElementField
    public ThemeElement blockBottombar = new ThemeElement();

    @ThemeElementField
    public ThemeElement flowArrow = new ThemeElement();
    @ThemeElementField
    public ThemeElement flowArrowOnTrue = new ThemeElement();
    @ThemeElementField
    public ThemeElement flowArrowOnFalse = new ThemeElement();

    @ThemeElementField
    public ThemeElement circleBlue = new ThemeElement();
    @ThemeElementField
    public ThemeElement circleGreen = new ThemeElement();
    @ThemeElementField
    public ThemeElement circleCian = new ThemeElement();
    @ThemeElementField
    public ThemeElement circleWhite = new ThemeElement();
    @ThemeElementField
    public ThemeElement circleRed = new ThemeElement();
    @ThemeElementField
    public ThemeElement circleClass = new ThemeElement();
    @ThemeElementField
    public ThemeElement circleYellow = new ThemeElement();
    @ThemeElementField
    public ThemeElement circlePink = new ThemeElement();

    @ThemeElementField
    public ThemeElement inputBackground = new ThemeElement();

    @ThemeElementField
    public ThemeElement options = new ThemeElement();
    /**
     * Lazily filled cache of the reflected element fields; null means getFields has not run yet.
     */
    private List<Field> themeFields = null;

    /**
     * Only sets the texture and colour on each element; the materials receive them when update
     * next runs. Several elements load the same image and differ only by colour: all four coloured
     * top bars, for example, use block_top.png.
     */
    public void onSurfaceCreated() {
        // Shared asset folder prefix; each texture path is this prefix plus a file name such as
        // circle.png.
        String dir = "@@ASSET@@/Engine/ThermalFlow/theme/";

        scriptingBoundingTopBar.setTexture(TextureManager.tryLoadTexture(dir + "block_top.png"));
        scriptingBoundingTopBar.setColor(new ColorINT("#404040"));

        scriptingBoundingMiddle.setTexture(TextureManager.tryLoadTexture(dir + "block_middle.png"));
        scriptingBoundingMiddle.setColor(new ColorINT("#050505"));

        scriptingBoundingBottomBar.setTexture(TextureManager.tryLoadTexture(dir + "block_bottom.png"));
        scriptingBoundingBottomBar.setColor(new ColorINT("#404040"));

        blockTopbar.setTexture(TextureManager.tryLoadTexture(dir + "block_top.png"));
        blockTopbar.setColor(new ColorINT("#404040"));

        blockTopbarBlue.setTexture(TextureManager.tryLoadTexture(dir + "block_top.png"));
        blockTopbarBlue.setColor(new ColorINT("#0097e6"));

        blockTopbarYellow.setTexture(TextureManager.tryLoadTexture(dir + "block_top.png"));
        blockTopbarYellow.setColor(new ColorINT("#f19066"));

        blockTopbarGreen.setTexture(TextureManager.tryLoadTexture(dir + "block_top.png"));
        blockTopbarGreen.setColor(new ColorINT("#2ecc71"));

        blockTopbarCian.setTexture(TextureManager.tryLoadTexture(dir + "block_top.png"));
        blockTopbarCian.setColor(new ColorINT("#0d807a"));

        blockMiddle.setTexture(TextureManager.tryLoadTexture(dir + "block_middle.png"));
        blockMiddle.setColor(new ColorINT("#2e2e2e"));

        blockBottombar.setTexture(TextureManager.tryLoadTexture(dir + "block_bottom.png"));
        blockBottombar.setColor(new ColorINT("#404040"));

        flowArrow.setTexture(TextureManager.tryLoadTexture(dir + "flow_arrow.png"));
        flowArrow.setColor(new ColorINT("#10b178"));

        flowArrowOnTrue.setTexture(TextureManager.tryLoadTexture(dir + "flow_arrow.png"));
        flowArrowOnTrue.setColor(new ColorINT("#0097e6"));

        flowArrowOnFalse.setTexture(TextureManager.tryLoadTexture(dir + "flow_arrow.png"));
        flowArrowOnFalse.setColor(new ColorINT("#f19066"));

        circleBlue.setTexture(TextureManager.tryLoadTexture(dir + "circle.png"));
        circleBlue.setColor(new ColorINT("#0097e6"));

        circleGreen.setTexture(TextureManager.tryLoadTexture(dir + "circle.png"));
        circleGreen.setColor(new ColorINT("#2ecc71"));

        circleCian.setTexture(TextureManager.tryLoadTexture(dir + "circle.png"));
        circleCian.setColor(new ColorINT("#0d807a"));

        circleWhite.setTexture(TextureManager.tryLoadTexture(dir + "circle.png"));
        // Uses the no-argument ColorINT instead of a hex string, so this element keeps whatever
        // colour that constructor gives.
        circleWhite.setColor(new ColorINT());

        circleRed.setTexture(TextureManager.tryLoadTexture(dir + "circle.png"));
        circleRed.setColor(new ColorINT("#ef4200"));

        circleClass.setTexture(TextureManager.tryLoadTexture(dir + "circle.png"));
        circleClass.setColor(new ColorINT("#B33771"));

        circleYellow.setTexture(TextureManager.tryLoadTexture(dir + "circle.png"));
        circleYellow.setColor(new ColorINT("#f19066"));

        circlePink.setTexture(TextureManager.tryLoadTexture(dir + "circle.png"));
        circlePink.setColor(new ColorINT("#ab9df2"));

        inputBackground.setTexture(TextureManager.tryLoadTexture(dir + "input_field.png"));
        inputBackground.setColor(new ColorINT("#242424"));

        options.setTexture(TextureManager.tryLoadTexture(dir + "options.png"));
        options.setColor(new ColorINT("#c7c7c7"));
    }

    /**
     * Walks every cached theme field and calls ThemeElement.update with the same listener, so each
     * material gets its current texture, its colour and the editor camera. A null field value
     * throws a NullPointerException, which escapes because the catch covers only
     * IllegalAccessException.
     */
    public void update(EditorListener editorListener) {
        for (int i = 0; i < getFields().size(); i++) {
            Field field = getFields().get(i);

            try {
                ThemeElement themeElement = (ThemeElement) field.get(this);

                if (themeElement == null)
                    throw new NullPointerException("themeElement at field " + i + " with name " + field.getName() + " can't be null");

                themeElement.update(editorListener);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true as soon as an element's material is the very same object as the argument
     * (reference equality, not content), and false after checking every field; a null argument
     * gives false, because each element creates its material in its constructor.
     */
    public boolean compareMaterial(Material material) {
        for (int i = 0; i < getFields().size(); i++) {
            Field field = getFields().get(i);

            try {
                ThemeElement themeElement = (ThemeElement) field.get(this);

                if (themeElement == null)
                    throw new NullPointerException("themeElement at field " + i + " with name " + field.getName() + " can't be null");

                if (themeElement.getMaterial() == material)
                    return true;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * On the first call, scans the fields declared by ThermalFlowTheme and keeps those that are of
     * type ThemeElement, public and marked with ThemeElementField; later calls return the stored
     * list. Each kept field is read once here, so a null element fails at discovery with a
     * NullPointerException that names its field and its index in the declared-field array.
     */
    public List<Field> getFields() {
        if (themeFields == null) {
            themeFields = new ArrayList<>();

            // Uses the class literal rather than getClass, so fields declared only in a subclass
            // are not picked up.
            Class thisClass = ThermalFlowTheme.class;
            Field fields[] = thisClass.getDeclaredFields();

            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];

                // The type check leaves out the private themeFields list, and leaving the
                // annotation off keeps a public ThemeElement field out of update and
                // compareMaterial.
                if (field.getType() == ThemeElement.class && Modifier.isPublic(field.getModifiers()) && field.getAnnotation(ThemeElementField.class) != null) {
                    try {
                        ThemeElement themeElement = (ThemeElement) field.get(this);

                        if (themeElement == null)
                            throw new NullPointerException("themeElement at field " + i + " with name " + field.getName() + " can't be null");

                        themeFields.add(field);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return themeFields;
    }

    /**
     * Runtime retention is required so that getAnnotation can see the marker through reflection;
     * with the default class retention getFields would find no fields.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface ThemeElementField {

    }
}
