package com.valrerix.enginestable.Engines.Engine.Texture.Utils;

import com.valrerix.enginestable.Engines.Engine.Texture.TextureInstance;

import java.lang.ref.WeakReference;

/**
 * Weak handle on a texture and its GL name, so the cleaner can free the name once the texture is
 * collected or marked garbage.
 */
public class TextureReference {
    public final int id;
    public boolean deleted;
    public final WeakReference<TextureInstance> weakBuffer;

    public TextureReference(TextureInstance texture, int id) {
        this.weakBuffer = new WeakReference<>(texture);
        this.id = id;
    }

    /**
     * False once the texture has been collected.
     */
    public boolean validate() {
        return weakBuffer.get() != null;
    }

    public TextureInstance get() {
        return weakBuffer.get();
    }
}
