package com.valrerix.enginestable.Engines.Native.Base;

import com.valrerix.enginestable.Engines.Native.BufferUtils;
import com.valrerix.enginestable.Engines.Native.Cleaner.ASyncBufferCleaner;
import com.valrerix.enginestable.Engines.Native.Cleaner.BufferCleaner;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Fixed-size byte array in a direct, native-order NIO buffer. put() writes at the write position
 * and moves it on; get() uses absolute indices. It owns no GL object, so the cleaner only stops
 * tracking it once it is destroyed; the memory goes with the Java object.
 */
public class NativeByteBuffer extends NativeBuffer {

    private static final BufferCleaner bufferCleaner = new ASyncBufferCleaner(new BufferCleaner.CleanerListener() {
        @Override
        public void clearPointer(long pointer) {
            throw new IllegalStateException("Byte buffers own no pointer: " + pointer);
        }
    });

    static {
        bufferCleaner.initStatic();
    }

    private final ByteBuffer buffer;

    public static void update() {
        bufferCleaner.asyncUpdate();
    }

    public static void lostContext() {
        bufferCleaner.lostContext();
    }

    public NativeByteBuffer(int capacity) {
        buffer = BufferUtils.createByteBuffer(capacity);
    }

    @Override
    public boolean isNative() {
        return false;
    }

    public int capacity() {
        return buffer.capacity();
    }

    public NativeByteBuffer position(int position) {
        ((Buffer) buffer).position(position);
        return this;
    }

    public int position() {
        return buffer.position();
    }

    public byte get(int index) {
        return buffer.get(index);
    }

    public void put(byte value) {
        buffer.put(value);
    }

    public void put(byte[] values) {
        buffer.put(values);
    }

    public void set(int index, byte value) {
        buffer.put(index, value);
    }

    /**
     * A copy of all the bytes (a direct buffer has no backing array).
     */
    public byte[] array() {
        byte[] out = new byte[capacity()];
        for (int i = 0; i < out.length; i++) {
            out[i] = buffer.get(i);
        }
        return out;
    }

    public ByteBuffer toByteBuffer() {
        ByteBuffer view = buffer.duplicate();
        ((Buffer) view).position(0);
        return view;
    }

    public void destroy() {
        setGarbage();
    }
}
