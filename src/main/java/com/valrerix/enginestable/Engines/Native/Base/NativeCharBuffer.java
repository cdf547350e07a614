/*
 * Keeps chars in direct memory and shares one asynchronous cleaner across all instances. The
 * static update() and lostContext() just forward to that cleaner, and destroy() only flags the
 * buffer as garbage. This class never registers a reference with the cleaner.
 */
package com.valrerix.enginestable.Engines.Native.Base;

import com.valrerix.enginestable.Engines.Native.Cleaner.ASyncBufferCleaner;
import com.valrerix.enginestable.Engines.Native.Cleaner.BufferCleaner;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;

/**
 * Fixed-size char array in a direct, native-order NIO buffer (OHString's storage). put() writes
 * at the write position and moves it on; get() and set() use absolute indices.
 */
public class NativeCharBuffer extends NativeBuffer {

    private static final BufferCleaner bufferCleaner = new ASyncBufferCleaner(new BufferCleaner.CleanerListener() {
        @Override
        public void clearPointer(long pointer) {
            throw new IllegalStateException("Char buffers own no pointer: " + pointer);
        }
    });

    static {
        bufferCleaner.initStatic();
    }

    private final CharBuffer buffer;

    public static void update() {
        bufferCleaner.asyncUpdate();
    }

    public static void lostContext() {
        bufferCleaner.lostContext();
    }

    public NativeCharBuffer(int capacity) {
        // Each char takes two bytes, so a capacity of 5 allocates 10 bytes; asCharBuffer makes
        // capacity() report 5 chars.
        buffer = ByteBuffer.allocateDirect(capacity * 2).order(ByteOrder.nativeOrder()).asCharBuffer();
    }

    @Override
    public boolean isNative() {
        // Reports false, overriding NativeBuffer's true.
        return false;
    }

    public int capacity() {
        return buffer.capacity();
    }

    public NativeCharBuffer position(int position) {
        ((Buffer) buffer).position(position);
        return this;
    }

    public int position() {
        return buffer.position();
    }

    public char get(int index) {
        return buffer.get(index);
    }

    public void put(char value) {
        buffer.put(value);
    }

    public void put(char[] values) {
        buffer.put(values);
    }

    public void put(char[] values, int offset, int length) {
        buffer.put(values, offset, length);
    }

    public void set(int index, char value) {
        buffer.put(index, value);
    }

    public char[] toArray() {
        char[] out = new char[capacity()];
        for (int i = 0; i < out.length; i++) {
            out[i] = buffer.get(i);
        }
        return out;
    }

    public void destroy() {
        // Only sets the flag; get and set still work afterwards.
        setGarbage();
    }
}
