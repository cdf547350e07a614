package com.valrerix.enginestable.Engines.Engine.Texture.Utils.Exceptions;

/**
 * Thrown when a texture file's format can't be decoded directly and has to be imported first.
 */
public class TextureNeedsImport extends TextureException {
    public TextureNeedsImport() {
        super("Texture needs import");
    }

    public TextureNeedsImport(String message) {
        super(message);
    }
}
