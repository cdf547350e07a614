package com.valrerix.enginestable.Engines.Engine.Texture.Utils.Exceptions;

/**
 * Thrown when a texture file can't be found or decoded.
 */
public class FailedToLoadTexture extends TextureException {
    public FailedToLoadTexture(String message) {
        super(message);
    }
}
