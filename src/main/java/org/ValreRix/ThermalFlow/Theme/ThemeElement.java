/*
 * Pairs one texture and one colour with a single Material that is built once in the constructor
 * and set up for the self-illuminated transparent shader. The setters only change the stored
 * texture and colour. update copies them into the material, marks it as a gizmo and limits its
 * rendering to the editor camera, so a change shows only after the next update call.
 */
package org.ValreRix.ThermalFlow.Theme;

import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.Texture.FileTexture;

import org.ValreRix.ThermalFlow.EditorListener;

public class ThemeElement {
    private Material material;
    private FileTexture texture = null;
    private ColorINT color = new ColorINT();

    public ThemeElement() {
        createMaterial();
    }

    public ThemeElement(FileTexture texture, ColorINT color) {
        this.texture = texture;
        this.color = color;

        createMaterial();
    }

    /**
     * Both constructors call this, so each element owns one Material for its lifetime and
     * getMaterial always returns that same instance.
     */
    private void createMaterial() {
        material = new Material();

        material.forceBakingWithZOrderedShaders = true;
        material.ignoreOrderByZ = true;
        material.setShaderName("SelfIlumin/Transparent");
    }

    public void update(EditorListener editorListener) {
        material.setTexture("Texture", texture);
        material.setColor("Color", color);

        material.isGizmo = true;

        material.renderOnlyToCamera = editorListener.getCamera();
    }

    public FileTexture getTexture() {
        return texture;
    }

    public void setTexture(FileTexture texture) {
        this.texture = texture;
    }

    public ColorINT getColor() {
        return color;
    }

    public void setColor(ColorINT color) {
        this.color = color;
    }

    public Material getMaterial() {
        return material;
    }
}
