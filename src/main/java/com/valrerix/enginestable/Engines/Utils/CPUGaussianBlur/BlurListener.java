/*
 * Callback that returns a sampled value for a point given by two float coordinates.
 */
package com.valrerix.enginestable.Engines.Utils.CPUGaussianBlur;

public interface BlurListener {
    float getValue(float x, float y);
}
