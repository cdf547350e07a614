package com.valrerix.enginestable.Engines.Engine.FixedFraming;

/**
 * Called once per fixed step with the step's length in seconds.
 */
public interface FixedFrameListener {
    void repeat(float deltaTime);
}
