/*
 * Holds the mask state passed to the image renderer: an optional mask texture and the pixel
 * rectangle that clips drawing. Instances are mutable and filled in through setters.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Renderer;

import com.valrerix.enginestable.Engines.Engine.Texture.TextureInstance;
import com.valrerix.enginestable.Engines.SupremeUI.Element.SUIElement;

public class SUIMaskRenderInfo {

    public TextureInstance maskTexture;
    public int x, y, w, h;

    public void set(TextureInstance maskTexture, int x, int y, int w, int h) {
        this.maskTexture = maskTexture;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    /**
     * Copies the element's bounding rectangle but leaves the current mask texture untouched.
     */
    public void setRect(SUIElement element) {
        setRect(element.getBoundingX(), element.getBoundingY(), element.getBoundingW(), element.getBoundingH());
    }

    public void setRect(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    /**
     * Copies the field values; the texture reference is shared, not duplicated.
     */
    public void set(SUIMaskRenderInfo maskRenderInfo) {
        this.maskTexture = maskRenderInfo.maskTexture;
        this.x = maskRenderInfo.x;
        this.y = maskRenderInfo.y;
        this.w = maskRenderInfo.w;
        this.h = maskRenderInfo.h;
    }

}
