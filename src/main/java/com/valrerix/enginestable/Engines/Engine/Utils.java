/*
 * Declares an empty class with no fields or methods.
 */
package com.valrerix.enginestable.Engines.Engine;

public class Utils {
}
