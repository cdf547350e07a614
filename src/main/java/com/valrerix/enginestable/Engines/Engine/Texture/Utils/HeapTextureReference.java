/*
 * Pairs a weakly held HeapTexture with its texture ID, so the ID can still be freed after the
 * texture object is collected.
 */
package com.valrerix.enginestable.Engines.Engine.Texture.Utils;

import com.valrerix.enginestable.Engines.Engine.Texture.Data.HeapTexture;

import java.lang.ref.WeakReference;

public class HeapTextureReference {
    public int textureID;
    public boolean deleted;
    public WeakReference<HeapTexture> weakBuffer = null;

    public HeapTextureReference(HeapTexture texture, int textureID) {
        this.weakBuffer = new WeakReference<>(texture);
        this.textureID = textureID;
    }

    public boolean validate() {
        return weakBuffer.get() != null;
    }

    /**
     * Unchecked cast: the subtype the caller chooses is not verified here.
     */
    public <T extends HeapTexture> T get() {
        return (T) weakBuffer.get();
    }
}
