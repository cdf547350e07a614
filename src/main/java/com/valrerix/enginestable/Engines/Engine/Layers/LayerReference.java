/*
 * Wraps a Layer in a WeakReference, so holding it does not keep the layer alive; validate and
 * weakTest both report whether the layer is still reachable, and get returns it or null.
 */
package com.valrerix.enginestable.Engines.Engine.Layers;

import java.lang.ref.WeakReference;

public class LayerReference {
    public WeakReference<Layer> weak = null;

    public LayerReference(Layer layer) {
        weak = new WeakReference<>(layer);
    }

    public boolean validate() {
        return weak.get() != null;
    }

    public boolean weakTest() {
        return weak.get() != null;
    }

    public Layer get() {
        return weak.get();
    }
}
