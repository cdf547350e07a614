/*
 * Stand-in for the EditorKit language-base library (org.blacksquircle.ui.language.base), which no
 * registry serves under this package. NOT the real library: written for this project from its
 * callers (the script editor languages), with only the members the project uses. One completion entry: its kind, the text to insert and the type shown beside it. Two
 * suggestions with the same kind, text and type are equal.
 */
package org.blacksquircle.ui.language.base.model;

import java.util.Objects;

public class Suggestion {

    public enum Type {
        KEYWORD, CLASS, METHOD, FIELD, VARIABLE
    }

    private final Type type;
    private final String text;
    private final String returnType;

    public Suggestion(Type type, String text, String returnType) {
        this.type = type;
        this.text = text;
        this.returnType = returnType;
    }

    public Type getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getReturnType() {
        return returnType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Suggestion)) return false;
        Suggestion other = (Suggestion) o;
        return type == other.type && Objects.equals(text, other.text) && Objects.equals(returnType, other.returnType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, text, returnType);
    }

    @Override
    public String toString() {
        return text;
    }
}
