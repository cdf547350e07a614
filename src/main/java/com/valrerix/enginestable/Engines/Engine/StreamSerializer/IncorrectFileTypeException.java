/*
 * Unchecked StreamException subtype, so a handler can catch this case alone or catch every stream
 * failure through the parent type. Each constructor only forwards its arguments.
 */
package com.valrerix.enginestable.Engines.Engine.StreamSerializer;

public class IncorrectFileTypeException extends StreamException {
    public IncorrectFileTypeException() {
        super();
    }

    public IncorrectFileTypeException(String message) {
        super(message);
    }

    public IncorrectFileTypeException(String message, Throwable cause) {
        super(message, cause);
    }

    public IncorrectFileTypeException(Throwable cause) {
        super(cause);
    }

    /**
     * Forwards both flags to Throwable, letting callers turn off suppressed-exception recording or
     * stack trace capture.
     */
    public IncorrectFileTypeException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
