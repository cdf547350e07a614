/*
 * Pairs a weakly held buffer with its native pointer, so a cleaner can release that pointer after
 * the buffer itself is collected; deleted records that the pointer was already released.
 */
package com.valrerix.enginestable.Engines.Native.Cleaner;

import com.valrerix.enginestable.Engines.Native.Base.NativeBuffer;

import java.lang.ref.WeakReference;

public class BufferReference {
    public boolean deleted;
    public WeakReference<NativeBuffer> weakBuffer = null;
    public long pointer;
    public boolean isNative;

    public BufferReference(NativeBuffer buffer, long pointer, boolean isNative) {
        this.weakBuffer = new WeakReference<>(buffer);
        this.pointer = pointer;
        this.isNative = isNative;
    }

    public boolean validate() {
        return weakBuffer.get() != null;
    }

    public <T extends NativeBuffer> T get() {
        return (T) weakBuffer.get();
    }
}
