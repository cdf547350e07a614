/*
 * Marks a compiler output as an error. Both constructors pass true to the parent constructor, and
 * both text forms put "Error " in front of the parent's text.
 */
package com.valrerix.enginestable.Core.Components.JCompiler.Utils;

import com.valrerix.enginestable.Core.Components.JCompiler.CompilerOutput;

public class Error extends CompilerOutput {
    public Error(){
        super(true);
    }

    public Error(String text, int line) {
        super(true);
        this.text = text;
        this.line = line;
    }

    @Override
    public String toString() {
        return "Error " + super.toString();
    }

    @Override
    public String toTipString() {
        return "Error " + super.toTipString();
    }
}
