/*
 * Wraps a SkinnedModelRenderer in a final WeakReference, so the renderer can still be
 * garbage-collected; validate and weakTest give the same answer, whether the referent survives,
 * and get returns it, or null once it has been collected.
 */
package com.valrerix.enginestable.Engines.Engine.Vertex.References;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer;

import java.lang.ref.WeakReference;

public class SkinnedLinkReference {
    private final WeakReference<SkinnedModelRenderer> weakMR;

    public SkinnedLinkReference(SkinnedModelRenderer skinnedModelRenderer) {
        weakMR = new WeakReference<>(skinnedModelRenderer);
    }

    public boolean validate(){
        return weakMR.get() != null;
    }

    public boolean weakTest(){
        return weakMR.get() != null;
    }

    public SkinnedModelRenderer get(){
        return weakMR.get();
    }
}
