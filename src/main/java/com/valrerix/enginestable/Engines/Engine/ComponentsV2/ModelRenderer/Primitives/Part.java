/*
 * One chunk of triangle indices, kept either as a serialized int array or as a native buffer built
 * from that array on demand. The buffer and triangle count are transient, so after deserialization
 * getIntBuffer rebuilds both from the array.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.Primitives;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Native.Base.NativeIntBuffer;
import com.valrerix.enginestable.Engines.Native.BufferUtils;

import java.io.Serializable;

public class Part implements Serializable {
    @Expose
    public int[] array;

    public transient NativeIntBuffer intBuffer;
    public transient int triangleCount;
    public transient boolean dontInvalidateBuffers = false;

    public Part(int[] array) {
        this.array = array;
        this.triangleCount = array.length / 3;
    }

    public Part(NativeIntBuffer intBuffer) {
        this.intBuffer = intBuffer;
        this.triangleCount = intBuffer.capacity() / 3;
        // A buffer-backed Part has no array to rebuild from, so it is marked never to drop its
        // buffer.
        this.dontInvalidateBuffers = true;
    }

    public void invalidateBuffers() {
        // Only array-backed Parts lose their buffer; the next getIntBuffer call recreates it from
        // the array.
        if (!dontInvalidateBuffers) {
            if (array != null) {
                intBuffer = null;
            }
        }
    }

    public NativeIntBuffer getIntBuffer() {
        if (intBuffer == null && array != null) {
            this.triangleCount = array.length / 3;
            intBuffer = BufferUtils.createNativeIntBuffer(array);
        }

        return intBuffer;
    }
}
