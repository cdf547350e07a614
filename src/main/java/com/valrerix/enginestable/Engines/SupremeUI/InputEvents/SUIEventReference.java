/*
 * Wraps an input listener in a weak reference, so holding this object does not keep the listener
 * alive. validate and weakTest both report whether the listener is still reachable, and get
 * returns it or null.
 */
package com.valrerix.enginestable.Engines.SupremeUI.InputEvents;

import java.lang.ref.WeakReference;

public class SUIEventReference {
    public WeakReference<SUIInputListener> weakReference = null;
    public SUIEventReference(SUIInputListener listener) {
        weakReference = new WeakReference<>(listener);
    }

    public boolean validate() {
        return weakReference.get() != null;
    }
    public boolean weakTest() {
        return weakReference.get() != null;
    }

    public SUIInputListener get() {
        return weakReference.get();
    }

}
