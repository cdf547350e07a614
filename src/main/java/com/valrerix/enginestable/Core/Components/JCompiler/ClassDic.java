package com.valrerix.enginestable.Core.Components.JCompiler;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One compiled script in a CompiledDictionary: its class name and the project file it came from.
 */
public class ClassDic implements Serializable {

    @Expose
    public String className;
    @Expose
    public String filePath;

    public ClassDic(String className, String filePath) {
        this.className = className;
        this.filePath = filePath;
    }
}
