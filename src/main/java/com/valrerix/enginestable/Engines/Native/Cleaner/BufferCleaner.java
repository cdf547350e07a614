package com.valrerix.enginestable.Engines.Native.Cleaner;

import com.valrerix.enginestable.Engines.Native.Base.NativeBuffer;

/**
 * Tracks native buffers through BufferReferences and frees the pointer of each one that is
 * collected or flagged garbage, through the listener. Subclasses decide on which update (the GL
 * thread's syncUpdate or the background asyncUpdate) the pointers are freed.
 */
public abstract class BufferCleaner {
    /**
     * Prints every pointer that a cleaner frees.
     */
    public static boolean ALLOW_LOG = false;

    public final CleanerListener listener;

    public BufferCleaner(CleanerListener listener) {
        this.listener = listener;
    }

    public abstract void syncUpdate();

    public abstract void asyncUpdate();

    public abstract void lostContext();

    public abstract void initStatic();

    public abstract void surfaceDestroyed();

    public abstract void addReference(BufferReference reference);

    public abstract BufferReference findReference(NativeBuffer buffer);

    public abstract void deleteImmediate(NativeBuffer buffer);

    public void log(String message) {
        System.out.println(getClass().getSimpleName() + ": " + message);
    }

    /**
     * Frees the native memory behind a pointer.
     */
    public interface CleanerListener {
        void clearPointer(long pointer);
    }
}
