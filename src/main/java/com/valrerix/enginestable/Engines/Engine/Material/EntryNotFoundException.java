/*
 * Unchecked exception, so callers need not declare it; each of its four constructors passes its
 * message and cause straight to RuntimeException.
 */
package com.valrerix.enginestable.Engines.Engine.Material;

public class EntryNotFoundException extends RuntimeException
{
    public EntryNotFoundException() {
        super();
    }

    public EntryNotFoundException(String message) {
        super(message);
    }

    public EntryNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public EntryNotFoundException(Throwable cause) {
        super(cause);
    }
}
