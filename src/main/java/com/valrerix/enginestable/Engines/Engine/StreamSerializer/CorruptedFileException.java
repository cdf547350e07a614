/*
 * Unchecked StreamException subtype, so handlers can catch this case alone or with every stream
 * failure at once. Each constructor only forwards its arguments to the parent.
 */
package com.valrerix.enginestable.Engines.Engine.StreamSerializer;

public class CorruptedFileException extends StreamException {
    public CorruptedFileException() {
        super();
    }

    public CorruptedFileException(String message) {
        super(message);
    }

    public CorruptedFileException(String message, Throwable cause) {
        super(message, cause);
    }

    public CorruptedFileException(Throwable cause) {
        super(cause);
    }

    /**
     * Passes both flags through to Throwable, which can turn off suppressed-exception recording
     * and stack trace capture.
     */
    public CorruptedFileException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
