/*
 * Declares a class with no fields or methods of its own.
 */
package com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform;

public class ArrayMatrix4 {
}
