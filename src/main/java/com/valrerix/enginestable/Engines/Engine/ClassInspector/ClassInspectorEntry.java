/*
 * Wraps one ClassInterface so it can be stored in the inspector table.
 */
package com.valrerix.enginestable.Engines.Engine.ClassInspector;

public class ClassInspectorEntry {

    public ClassInterface classInterface;

    public ClassInspectorEntry(ClassInterface classInterface){
        this.classInterface = classInterface;
    }

}
