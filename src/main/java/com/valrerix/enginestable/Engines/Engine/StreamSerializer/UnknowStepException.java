/*
 * Unchecked StreamException subtype, so handlers can catch this case alone or with every other
 * stream failure. Each constructor only forwards its arguments to the parent.
 */
package com.valrerix.enginestable.Engines.Engine.StreamSerializer;

public class UnknowStepException extends StreamException {
    public UnknowStepException() {
        super();
    }

    public UnknowStepException(String message) {
        super(message);
    }

    public UnknowStepException(String message, Throwable cause) {
        super(message, cause);
    }

    public UnknowStepException(Throwable cause) {
        super(cause);
    }

    /**
     * Both flags go straight to Throwable to control suppression and stack trace capture.
     */
    public UnknowStepException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
