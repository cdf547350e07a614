package com.valrerix.enginestable.Engines.Engine.Texture.Utils.Exceptions;

/**
 * Thrown for a texture width or height that is not positive.
 */
public class InvalidTextureSizeException extends TextureException {
    public InvalidTextureSizeException() {
        super("Invalid texture size");
    }

    public InvalidTextureSizeException(String message) {
        super(message);
    }
}
