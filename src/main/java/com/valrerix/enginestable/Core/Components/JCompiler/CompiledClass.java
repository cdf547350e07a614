/*
 * Holds two strings naming a compiled class file and its matching dex file.
 */
package com.valrerix.enginestable.Core.Components.JCompiler;

public class CompiledClass {

    public String classFile, dexFile;

    public CompiledClass(String classFile, String dexFile) {
        this.classFile = classFile;
        this.dexFile = dexFile;
    }
}
