/*
 * Tracks one GL buffer name alongside a weak link to its VBO, so the registry does not keep the
 * VBO alive.
 */
package com.valrerix.enginestable.Engines.Graphics.VAOS;

import java.lang.ref.WeakReference;

public class VBOReference {

    /**
     * Referent is the owning VBO; it reads as null once that VBO is garbage collected.
     */
    public WeakReference weakVBO = null;
    public int pointer;

    public VBOReference(VBO weakVBO, int glBufferPointer) {
        this.weakVBO = new WeakReference<>(weakVBO);
        this.pointer = glBufferPointer;
    }

    /**
     * True while the VBO is still reachable; weakTest gives the same answer.
     */
    public boolean validate() {
        return weakVBO.get() != null;
    }

    public boolean weakTest() {
        return weakVBO.get() != null;
    }
}
