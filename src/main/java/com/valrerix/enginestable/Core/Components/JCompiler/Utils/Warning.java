/*
 * Warning counterpart of the error output. It passes false to the parent constructor and puts
 * "Warning " in front of both the plain text and the tip text.
 */
package com.valrerix.enginestable.Core.Components.JCompiler.Utils;

import com.valrerix.enginestable.Core.Components.JCompiler.CompilerOutput;

public class Warning extends CompilerOutput {
    public Warning(){
        super(false);
    }

    public Warning(String text, int line) {
        super(false);
        this.text = text;
        this.line = line;
    }

    @Override
    public String toString() {
        return "Warning " + super.toString();
    }

    @Override
    public String toTipString() {
        return "Warning " + super.toTipString();
    }
}
