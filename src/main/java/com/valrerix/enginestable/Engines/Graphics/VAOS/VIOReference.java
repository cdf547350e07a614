/*
 * Pairs a GL buffer name with a weak link to its VIO, so tracking never keeps the VIO reachable.
 */
package com.valrerix.enginestable.Engines.Graphics.VAOS;

import java.lang.ref.WeakReference;

public class VIOReference {
    public WeakReference weakVIO = null;
    public int pointer;

    public VIOReference(VIO weakVIO, int glBufferPointer) {
        this.weakVIO = new WeakReference<>(weakVIO);
        this.pointer = glBufferPointer;
    }

    /**
     * True while the VIO is still reachable; weakTest returns the same result.
     */
    public boolean validate() {
        return weakVIO.get() != null;
    }

    public boolean weakTest() {
        return weakVIO.get() != null;
    }
}
