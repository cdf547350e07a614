/*
 * Pairs an exposed runtime path string with a Class reference that is kept only in memory and
 * filled in later through setCls.
 */
package com.valrerix.enginestable.Core.Components.JCompiler.Libs;

import com.google.gson.annotations.Expose;

public class LibClass {

    @Expose
    public String internalRuntimePath;
    private Class cls;

    public LibClass(String internalRuntimePath) {
        this.internalRuntimePath = internalRuntimePath;
    }

    public LibClass() {
    }

    public String getInternalRuntimePath() {
        return internalRuntimePath;
    }

    public Class getCls() {
        return cls;
    }

    public void setCls(Class cls) {
        this.cls = cls;
    }

}
