/*
 * Unchecked error thrown by Part.boneWithOriginalID when a part holds no bone for the requested
 * original joint ID; every constructor forwards to the matching RuntimeException constructor.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkinnedModelRenderer.Splitter;

public class BoneNotFoundException extends RuntimeException{
    public BoneNotFoundException() {
        super();
    }

    public BoneNotFoundException(String message) {
        super(message);
    }

    public BoneNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public BoneNotFoundException(Throwable cause) {
        super(cause);
    }

    public BoneNotFoundException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
