/*
 * Holds a GizmoElement through a WeakReference, so holding it does not keep it alive; validate and
 * weakTest both report whether it is still reachable, and get returns it or null.
 */
package com.valrerix.enginestable.Engines.Engine.Vertex.References;

import JAVARuntime.GizmoElement;

import java.lang.ref.WeakReference;

public class GizmoObjectLinkReference {
    public WeakReference<GizmoElement> weakMR = null;

    public GizmoObjectLinkReference(GizmoElement gizmoElement) {
        weakMR = new WeakReference<>(gizmoElement);
    }

    public boolean validate(){
        return weakMR.get() != null;
    }

    public boolean weakTest(){
        return weakMR.get() != null;
    }

    public GizmoElement get(){
        return weakMR.get();
    }
}
