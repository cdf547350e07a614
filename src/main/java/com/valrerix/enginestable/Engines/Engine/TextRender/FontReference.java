/*
 * Tracks a Font weakly together with its GLText's GL pointers, so the pointers stay reachable for
 * destruction after the font is collected. The font must already have a GLText when this is built.
 */
package com.valrerix.enginestable.Engines.Engine.TextRender;

import com.valrerix.enginestable.Engines.Engine.TextRender.Lib.GLTextOGLPointers;

import java.lang.ref.WeakReference;

public class FontReference {

    public WeakReference<Font> weak = null;

    public GLTextOGLPointers pointers;

    public FontReference(Font font) {
        this.weak = new WeakReference<>(font);
        this.pointers = font.getGlText().getOglPointers();
    }

    public boolean validate() {
        return weak.get() != null;
    }

    public boolean weakTest() {
        return weak.get() != null;
    }

    public Font get() {
        return weak.get();
    }

}
