/*
 * Root of the stream error types: it extends RuntimeException, so it and its subtypes are
 * unchecked, and catching it also catches each subtype.
 */
package com.valrerix.enginestable.Engines.Engine.StreamSerializer;

public class StreamException extends RuntimeException {
    public StreamException() {
        super();
    }

    public StreamException(String message) {
        super(message);
    }

    public StreamException(String message, Throwable cause) {
        super(message, cause);
    }

    public StreamException(Throwable cause) {
        super(cause);
    }

    /**
     * Forwards both flags to Throwable to turn off suppression or stack traces.
     */
    public StreamException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
