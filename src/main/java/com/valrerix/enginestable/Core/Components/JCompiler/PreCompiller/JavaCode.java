/*
 * Holds source text plus a line array split from it on demand. setCode discards the array, and
 * replaceLine rebuilds the text from the array.
 */
package com.valrerix.enginestable.Core.Components.JCompiler.PreCompiller;

public class JavaCode {

    private String code;
    private String[] array;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
        array = null;
    }

    public String getLineAt(int i) {
        genArray();
        return array[i];
    }

    /**
     * A multi-line newLine overwrites consecutive lines from i onward rather than inserting them.
     * Example: "a\nb" with replaceLine(1,"c") becomes "a\nc\n".
     */
    public void replaceLine(int i, String newLine) {
        genArray();
        String[] inLines = newLine.split("\n");
        for (int i2 = 0; i2 < inLines.length; i2++) {
            array[i + i2] = inLines[i2];
        }

        StringBuilder sb = new StringBuilder();
        for (int i2 = 0; i2 < array.length; i2++) {
            sb.append(array[i2]).append("\n");
        }
        code = sb.toString();
    }

    private void genArray(){
        if(array == null){
            array = code.split("\n");
        }
    }

    @Override
    public JavaCode clone() {
        JavaCode c = new JavaCode();
        c.setCode(code);
        return c;
    }

    @Override
    public String toString() {
        return getCode();
    }
}
