/*
 * Unchecked error that buildPartVertex throws when a part ends up with no triangles; generate
 * catches it, removes that empty part and stops adding parts. Constructors forward to
 * RuntimeException.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkinnedModelRenderer.Splitter;

public class InvalidPartException extends RuntimeException{
    public InvalidPartException() {
        super();
    }

    public InvalidPartException(String message) {
        super(message);
    }

    public InvalidPartException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidPartException(Throwable cause) {
        super(cause);
    }

    public InvalidPartException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
