/*
 * Wraps a FileTexture in a WeakReference so the registry does not keep textures alive; validate
 * and weakTest both report whether the referent is still reachable.
 */
package com.valrerix.enginestable.Engines.Engine.Texture.Manager;

import com.valrerix.enginestable.Engines.Engine.Texture.FileTexture;

import java.lang.ref.WeakReference;

public class TextureReference {

    public WeakReference<FileTexture> weakTexture = null;

    public TextureReference(FileTexture fileTexture) {
        this.weakTexture = new WeakReference<>(fileTexture);
    }

    public boolean validate() {

        if (weakTexture.get() != null)
            return true;

        return false;
    }

    public boolean weakTest() {
        return weakTexture.get() != null;
    }

}
