/*
 * Carries what the user picked from a menu: a Type saying what kind of choice it is, plus its
 * data. The one-argument constructor leaves data null.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls.Disassembler;

public class Option {

    public Type type;
    public Object data;

    public Option(Type type) {
        this.type = type;
    }

    public Option(Object data, Type type) {
        this.data = data;
        this.type = type;
    }

    public enum Type {
        Result,
        Delete,
        Entry
    }
}
