/*
 * Declares a public class with no fields or methods.
 */
package com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject;

public class ObjectPhysicsUtils {
}
