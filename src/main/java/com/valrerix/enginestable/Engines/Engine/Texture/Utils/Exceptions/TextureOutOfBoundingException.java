package com.valrerix.enginestable.Engines.Engine.Texture.Utils.Exceptions;

/**
 * Thrown when a paint region falls outside the texture.
 */
public class TextureOutOfBoundingException extends TextureException {
    public TextureOutOfBoundingException(String message) {
        super(message);
    }
}
