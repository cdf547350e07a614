/*
 * Holds a Component weakly, so it does not keep the component from garbage collection; validate
 * tells whether it is still reachable, and get returns null once it has been collected.
 */
package com.valrerix.enginestable.Engines.Input.VOS;

import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;

import java.lang.ref.WeakReference;

public class ComponentReference {
    private WeakReference<Component> weakVertex = null;

    public ComponentReference(Component vertex) {
        this.weakVertex = new WeakReference<>(vertex);
    }

    public boolean validate() {
        return !(weakVertex.get() == null);
    }

    public Component get() {
        return weakVertex.get();
    }
}
