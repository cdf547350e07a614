/*
 * Image draw element that adds a texture, a tint color and its own quad vertex data to the base
 * element.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Element;

import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.Texture.TextureInstance;
import com.valrerix.enginestable.Engines.SupremeUI.Model.SUIVertex;

public class SUIImageElement extends SUIElement  {
    private final SUIVertex vertex = new SUIVertex();

    //options
    public TextureInstance texture;
    public ColorINT color;

    public SUIImageElement() {
    }

    public SUIImageElement(TextureInstance texture) {
        this.texture = texture;
    }

    /**
     * Rebuilds the vertex from the current width and height plus an extra border, so it must be
     * called again after the size changes.
     */
    public void updateVertex(int extraBorder) {
        vertex.update(getW(), getH(), extraBorder);
    }

    public void updateWithoutBorder() {
        vertex.updateWithoutBorder(getW(), getH());
    }

    @Override
    public SUIVertex getVertex() {
        return vertex;
    }
}
