/*
 * Adapts a JAVARuntime.Brush to the engine's Brush type by forwarding intensity queries to it. It
 * has no texture or alpha matrix, so those getters return null and invalidation does nothing.
 */
package com.valrerix.enginestable.Engines.Engine.Brush;

import com.valrerix.enginestable.Engines.Engine.Texture.TextureInstance;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;

public class JavaBrush extends Brush {
    public JAVARuntime.Brush brush;

    public JavaBrush(JAVARuntime.Brush brush) {
        this.brush = brush;
    }

    @Override
    public float getIntensity(float u, float v) {
        return brush.getIntensity(u, v);
    }

    @Override
    public NativeFloatBuffer getAlphaMatrix() {
        return null;
    }

    @Override
    public TextureInstance getTexture() {
        return null;
    }

    @Override
    public void invalidateTexture() {

    }
}
