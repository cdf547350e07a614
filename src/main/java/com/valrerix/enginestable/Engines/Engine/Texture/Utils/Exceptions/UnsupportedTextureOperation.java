package com.valrerix.enginestable.Engines.Engine.Texture.Utils.Exceptions;

/**
 * Thrown by a texture type that does not support the called operation.
 */
public class UnsupportedTextureOperation extends TextureException {
    public UnsupportedTextureOperation(String message) {
        super(message);
    }
}
