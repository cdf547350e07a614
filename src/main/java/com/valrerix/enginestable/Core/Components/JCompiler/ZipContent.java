/*
 * Pairs an internal path with a simulated path, collapsing doubled slashes in the simulated one.
 */
package com.valrerix.enginestable.Core.Components.JCompiler;

public class ZipContent {

    public String internalDir, simulatedDir;

    public ZipContent(String internalDir, String simulatedDir) {
        this.internalDir = internalDir;
        // replace makes one pass over the string, so "a///b" becomes "a//b", not "a/b".
        this.simulatedDir = simulatedDir.replace("//", "/");
    }

}
