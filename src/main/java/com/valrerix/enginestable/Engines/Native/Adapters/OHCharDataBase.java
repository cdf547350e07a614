package com.valrerix.enginestable.Engines.Native.Adapters;

import com.valrerix.enginestable.Engines.Native.Base.NativeCharBuffer;
import com.valrerix.enginestable.Engines.Native.BufferUtils;
import com.valrerix.enginestable.Engines.Native.OHString.CharUtils;

/**
 * Char store over a NativeCharBuffer, like OHIntDataBase for ints: its capacity is the whole
 * content (OHString's length). put() writes at the write position; resize() swaps in a new
 * buffer, keeping the first chars when asked.
 */
public class OHCharDataBase {

    private NativeCharBuffer buffer;

    public OHCharDataBase(int start_size) {
        buffer = BufferUtils.createNativeCharBuffer(start_size);
    }

    public void incrementSize(int incrementValue) {
        resize(capacity() + incrementValue);
    }

    public void decrementSize(int decrementValue) {
        resize(capacity() - decrementValue);
    }

    public void resize(int len) {
        resize(len, true);
    }

    /**
     * Equal length is a no-op. With addLastValues true, the first min(len, old capacity) chars
     * are kept. The write position of the new buffer is left after the kept chars.
     */
    public void resize(int len, boolean addLastValues) {
        if (len == buffer.capacity())
            return;

        NativeCharBuffer newBuffer = BufferUtils.createNativeCharBuffer(len);

        if (addLastValues) {
            int keep = Math.min(len, buffer.capacity());
            for (int i = 0; i < keep; i++)
                newBuffer.put(buffer.get(i));
        }

        buffer.destroy();
        buffer = newBuffer;
    }

    public int capacity() {
        return buffer.capacity();
    }

    public void position(int next_position) {
        buffer.position(next_position);
    }

    public char get(int index) {
        return buffer.get(index);
    }

    public void put(char c) {
        buffer.put(c);
    }

    public void put(char[] chars) {
        buffer.put(chars);
    }

    /**
     * Appends every char of other at the write position.
     */
    public void put(OHCharDataBase other) {
        for (int i = 0; i < other.capacity(); i++)
            buffer.put(other.get(i));
    }

    public void set(int index, char c) {
        buffer.set(index, c);
    }

    /**
     * Copies length chars of chars, from offset, to index.
     */
    public void set(int index, char[] chars, int offset, int length) {
        for (int i = 0; i < length; i++)
            buffer.set(index + i, chars[offset + i]);
    }

    /**
     * Copies length chars of source, from offset, to index.
     */
    public void set(int index, OHCharDataBase source, int offset, int length) {
        for (int i = 0; i < length; i++)
            buffer.set(index + i, source.get(offset + i));
    }

    public boolean isEmptyDB() {
        return capacity() == 0;
    }

    public void setEmptyDB() {
        resize(0, false);
    }

    public void concatLocal(char[] chars) {
        int start = capacity();
        resize(start + chars.length, true);
        set(start, chars, 0, chars.length);
    }

    public void concatLocal(OHCharDataBase other) {
        int start = capacity();
        int length = other.capacity();
        resize(start + length, true);
        set(start, other, 0, length);
    }

    public void concatLocalAtStart(char[] chars) {
        NativeCharBuffer old = buffer;
        NativeCharBuffer newBuffer = BufferUtils.createNativeCharBuffer(chars.length + old.capacity());
        newBuffer.put(chars);
        for (int i = 0; i < old.capacity(); i++)
            newBuffer.put(old.get(i));
        old.destroy();
        buffer = newBuffer;
    }

    public void concatLocalAtStart(OHCharDataBase other) {
        char[] chars = new char[other.capacity()];
        for (int i = 0; i < chars.length; i++)
            chars[i] = other.get(i);
        concatLocalAtStart(chars);
    }

    /**
     * Keeps the chars from beginIndex to the end, as String.substring does.
     */
    public void subStringLocal(int beginIndex) {
        subStringLocal(beginIndex, capacity());
    }

    /**
     * Keeps the chars from beginIndex to endIndex (exclusive).
     */
    public void subStringLocal(int beginIndex, int endIndex) {
        if (beginIndex < 0 || endIndex > capacity() || beginIndex > endIndex)
            throw new StringIndexOutOfBoundsException("begin " + beginIndex + ", end " + endIndex + ", length " + capacity());

        NativeCharBuffer newBuffer = BufferUtils.createNativeCharBuffer(endIndex - beginIndex);
        for (int i = beginIndex; i < endIndex; i++)
            newBuffer.put(buffer.get(i));
        buffer.destroy();
        buffer = newBuffer;
    }

    public boolean equalsNative(OHCharDataBase other) {
        if (other.capacity() != capacity())
            return false;
        for (int i = 0; i < capacity(); i++) {
            if (get(i) != other.get(i))
                return false;
        }
        return true;
    }

    public boolean equalsNativeIgnoreCase(OHCharDataBase other) {
        if (other.capacity() != capacity())
            return false;
        for (int i = 0; i < capacity(); i++) {
            if (!CharUtils.charactersEqualIgnoringCase(get(i), other.get(i)))
                return false;
        }
        return true;
    }

    /**
     * First index where other occurs, or -1; an empty other gives -1.
     */
    public int indexOfNative(OHCharDataBase other) {
        int length = other.capacity();
        if (length == 0)
            return -1;
        for (int start = 0; start + length <= capacity(); start++) {
            int matched = 0;
            while (matched < length && get(start + matched) == other.get(matched))
                matched++;
            if (matched == length)
                return start;
        }
        return -1;
    }

    public NativeCharBuffer getBuffer() {
        return buffer;
    }

    @Override
    public OHCharDataBase clone() {
        OHCharDataBase copy = new OHCharDataBase(capacity());
        copy.put(this);
        return copy;
    }

    @Override
    public String toString() {
        return new String(buffer.toArray());
    }
}
