package com.valrerix.enginestable.Engines.Native.Base;

/**
 * Base of the buffers and textures whose memory lives outside the Java heap and that a
 * BufferCleaner frees once they are collected or flagged garbage.
 */
public abstract class NativeBuffer {
    private volatile boolean garbage;

    /**
     * Marks the buffer as no longer used; the cleaner releases what it holds on its next update.
     */
    public void setGarbage() {
        garbage = true;
    }

    public boolean isGarbage() {
        return garbage;
    }

    /**
     * True when the data is held outside the Java heap.
     */
    public boolean isNative() {
        return true;
    }

    /**
     * Called when the GL context that held this buffer's GL objects is gone; the objects are
     * created again on the next use.
     */
    public void lostOGLContext() {
    }

    /**
     * Releases the buffer now instead of waiting for the cleaner.
     */
    public void destroyImmediate() {
        setGarbage();
    }
}
