/*
 * Empty marker type with no fields or methods of its own.
 */
package com.valrerix.enginestable.Engines.Utils;

public class DependencyRequest {
}
