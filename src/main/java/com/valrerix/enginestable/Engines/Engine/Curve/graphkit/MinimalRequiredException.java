package com.valrerix.enginestable.Engines.Engine.Curve.graphkit;

/**
 * Thrown when a point is to be deleted from a graph that holds only the minimum of points.
 */
public class MinimalRequiredException extends RuntimeException {
    public MinimalRequiredException() {
        super("The graph needs more than 4 points to delete one");
    }
}
