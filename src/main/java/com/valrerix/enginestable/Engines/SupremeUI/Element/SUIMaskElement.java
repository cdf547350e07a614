/*
 * Mask draw element holding a texture, optional circular mask parameters and its own vertex data
 * built from the element's current width and height.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Element;

import com.valrerix.enginestable.Engines.Engine.Texture.TextureInstance;
import com.valrerix.enginestable.Engines.SupremeUI.Model.SUIVertex;

public class SUIMaskElement extends SUIElement {
    public TextureInstance texture;
    /**
     * Stays null until initCircular is called.
     */
    public CircularMaskOptions circular = null;
    private final SUIVertex vertex = new SUIVertex();

    /**
     * Returns this so creation and setup can be chained.
     */
    public SUIMaskElement initCircular() {
        this.circular = new CircularMaskOptions();
        return this;
    }

    public void updateWithoutBorder() {
        vertex.updateWithoutBorder(getW(), getH());
    }

    public void updateVertex(int x, int y) {
        vertex.update(getW(), getH(), x, y);
    }

    /**
     * Uses the same border value for both axes of the two-value update.
     */
    public void updateVertex(int extraBorder) {
        vertex.update(getW(), getH(), extraBorder, extraBorder);
    }

    @Override
    public SUIVertex getVertex() {
        return vertex;
    }
}
