/*
 * Unchecked exception whose five constructors pass message, cause and the suppression and
 * stack-trace flags straight to RuntimeException, so callers need not declare it.
 */
package org.ValreRix.Atlas;

public class InvalidBufferAllocationException extends RuntimeException {

    public InvalidBufferAllocationException() {
    }

    public InvalidBufferAllocationException(String message) {
        super(message);
    }

    public InvalidBufferAllocationException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidBufferAllocationException(Throwable cause) {
        super(cause);
    }

    public InvalidBufferAllocationException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

}
