package com.valrerix.enginestable.Engines.Engine.Texture.Utils.Exceptions;

/**
 * Base of the texture errors: loading, binding, sizes and unsupported operations.
 */
public class TextureException extends RuntimeException {
    public TextureException() {
        super();
    }

    public TextureException(String message) {
        super(message);
    }
}
