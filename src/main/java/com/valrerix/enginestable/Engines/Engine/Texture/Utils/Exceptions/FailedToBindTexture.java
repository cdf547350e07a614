package com.valrerix.enginestable.Engines.Engine.Texture.Utils.Exceptions;

/**
 * Thrown when binding an uploaded texture to GL fails.
 */
public class FailedToBindTexture extends TextureException {
    public FailedToBindTexture() {
        super("Failed to bind texture");
    }

    public FailedToBindTexture(String message) {
        super(message);
    }
}
