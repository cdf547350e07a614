/*
 * Links a loaded Class object to its class name and to the JavaMetaInfo of the script it came
 * from. All three are public fields set by the constructor.
 */
package com.valrerix.enginestable.Core.Components.JCompiler;

public class LoadedClass {

    public JavaMetaInfo javaMetaInfo;
    public String className;
    public Class classAddress;

    public LoadedClass(JavaMetaInfo javaMetaInfo, String className, Class classAddress) {
        this.javaMetaInfo = javaMetaInfo;
        this.className = className;
        this.classAddress = classAddress;
    }

}
