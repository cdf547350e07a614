/*
 * Holds a ModelRenderer through a weak reference, so this link does not keep it alive; validate
 * and weakTest both report whether it is still reachable, and get returns null once it has been
 * collected.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer;

import java.lang.ref.WeakReference;

public class ModelLinkReference {
    private final WeakReference<ModelRenderer> weakMR;

    public ModelLinkReference(ModelRenderer mr) {
        weakMR = new WeakReference<>(mr);
    }

    public boolean validate() {
        return weakMR.get() != null;
    }

    public boolean weakTest() {
        return weakMR.get() != null;
    }

    public ModelRenderer get() {
        return weakMR.get();
    }
}
