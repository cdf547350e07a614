package com.valrerix.enginestable.Engines.Engine.Curve.graphkit;

/**
 * Thrown when the selected point is to be deleted but no point is selected.
 */
public class NoPointSelected extends RuntimeException {
    public NoPointSelected() {
        super("No point selected");
    }
}
