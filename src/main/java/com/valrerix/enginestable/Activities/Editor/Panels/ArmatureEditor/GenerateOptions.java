/*
 * Declares an empty public class with no fields or methods.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.ArmatureEditor;

public class GenerateOptions {
}
