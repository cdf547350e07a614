package com.valrerix.enginestable.Engines.Engine.Vector;

/**
 * Base of the value shapes that can copy themselves and print themselves (AABB).
 */
public abstract class Calculations implements Cloneable {

    @Override
    public abstract Calculations clone();

    @Override
    public abstract String toString();
}
