/*
 * Stand-in for the EditorKit language-base library (org.blacksquircle.ui.language.base), which no
 * registry serves under this package. NOT the real library: written for this project from its
 * callers (the script editor languages), with only the members the project uses. What a parser found in a source text: the first error, or none.
 */
package org.blacksquircle.ui.language.base.model;

public class ParseResult {
    private final Exception exception;

    public ParseResult(Exception exception) {
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }
}
