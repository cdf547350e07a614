/*
 * Holds a static execute entry point whose body is empty.
 */
package com.valrerix.enginestable.Engines.Graphics.Pipelines;

public abstract class LightPass {

    public static void execute() {

    }
}
