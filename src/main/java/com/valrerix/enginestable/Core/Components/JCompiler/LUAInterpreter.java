/*
 * Declares an empty class with no fields or methods.
 */
package com.valrerix.enginestable.Core.Components.JCompiler;

public class LUAInterpreter {

}
