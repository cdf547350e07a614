/*
 * Wraps a Material in a WeakReference so the registry does not keep it alive; validate and
 * weakTest both report whether it is still reachable, and get returns null once it has been
 * collected.
 */
package com.valrerix.enginestable.Engines.Engine.Material;

import java.lang.ref.WeakReference;

public class MaterialReference {
    private WeakReference<Material> weak = null;

    public MaterialReference(Material mat) {
        weak = new WeakReference<>(mat);
    }

    public boolean validate() {
        if (weak.get() == null) {
            return false;
        }
        return true;
    }

    public boolean weakTest() {
        if (weak.get() == null) {
            return false;
        }
        return true;
    }

    public Material get() {
        return weak.get();
    }
}
