/*
 * Holds one method signature, its parameter types and return type, as one overload inside a
 * MergedMethod.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls.Disassembler;

public class AvailableCall {

    public Class[] arguments;
    public Class returnType;

    public AvailableCall(Class[] arguments, Class returnType) {
        this.arguments = arguments;
        this.returnType = returnType;
    }
}
