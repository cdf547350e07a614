package com.valrerix.enginestable.Core.Components.JCompiler;

/**
 * One message of the compiler about a script: its text and the 1-based line of the compiled
 * Java source it points at. Errors (Utils.Error) block the compile, warnings (Utils.Warning) don't.
 */
public class CompilerOutput {

    public String text = "";
    public int line;
    private final boolean blockCompile;

    public CompilerOutput(boolean blockCompile) {
        this.blockCompile = blockCompile;
    }

    public boolean isBlockCompile() {
        return blockCompile;
    }

    @Override
    public String toString() {
        return "at line " + line + ": " + text;
    }

    public String toTipString() {
        return "line " + line + ": " + text;
    }

    /**
     * Same as toTipString with the line moved by lineOffset, for sources shown with a header cut
     * off (NodeScript shows its Java without the generated header lines).
     */
    public String toTipString(int lineOffset) {
        return (blockCompile ? "Error" : "Warning") + " line " + (line + lineOffset) + ": " + text;
    }
}
