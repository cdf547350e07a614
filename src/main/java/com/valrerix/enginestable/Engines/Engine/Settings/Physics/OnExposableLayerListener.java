/*
 * Called with the newly chosen layer, or null when the default is picked.
 */
package com.valrerix.enginestable.Engines.Engine.Settings.Physics;

public interface OnExposableLayerListener {
    void onChanged(Layer layer);
}
