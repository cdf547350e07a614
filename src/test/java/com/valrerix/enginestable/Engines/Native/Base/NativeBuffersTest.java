/*
 * Checks the buffers that hold vertices, triangles and strings. Float buffers write at a moving
 * position or at an index, join, fill and clone without sharing data. The vector views read and
 * write through a wrapped float buffer, and an int buffer offsets indices as it appends them. The
 * string type searches, cuts and joins, with the Local methods changing the string in place.
 */
package com.valrerix.enginestable.Engines.Native.Base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valrerix.enginestable.Engines.Native.Adapters.FastVector3Buffer;
import com.valrerix.enginestable.Engines.Native.Adapters.FastVector4Buffer;
import com.valrerix.enginestable.Engines.Native.Adapters.Vector4Buffer;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The buffers that vertices, triangles and strings live in.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeBuffersTest {

    @Test
    public void floatBufferWritesAtPositionAndJoins() {
        NativeFloatBuffer a = new NativeFloatBuffer(4);
        // put writes at the current position and moves it: 1 and 2 go to indices 0 and 1, and 3
        // then lands at index 2. set(3, 4) writes at index 3 without using the position.
        a.put(1, 2);
        a.put(3);
        a.set(3, 4);
        assertArrayEquals(new float[]{1, 2, 3, 4}, a.toArray(), 0);
        assertTrue(a.toFloatBuffer().isDirect());

        // The joined buffer holds 4 + 2 = 6 values.
        NativeFloatBuffer joined = a.concat(new NativeFloatBuffer(new float[]{5, 6}));
        assertArrayEquals(new float[]{1, 2, 3, 4, 5, 6}, joined.toArray(), 0);

        NativeFloatBuffer filled = new NativeFloatBuffer(5);
        filled.position(1);
        // From position 1, putFill writes 9 twice, to indices 1 and 2.
        filled.putFill(9, 2);
        // fill(3, 7, 2) writes 7 to indices 3 and 4 without moving the position, and index 0 keeps
        // its 0.
        filled.fill(3, 7, 2);
        assertArrayEquals(new float[]{0, 9, 9, 7, 7}, filled.toArray(), 0);

        NativeFloatBuffer copy = a.clone();
        copy.set(0, 100);
        // The clone has its own data, so writing 100 into it leaves the source's 1 at index 0.
        assertEquals(1, a.get(0), 0);
    }

    @Test
    public void fastVectorBuffersKeepWrappedData() {
        FastVector3Buffer v3 = new FastVector3Buffer(new NativeFloatBuffer(new float[]{1, 2, 3}));
        assertEquals(2, v3.getY(0), 0);
        v3.setBuffer(new NativeFloatBuffer(new float[]{4, 5, 6}));
        // setBuffer switches the view to the new data: Z of vector 0 is now 6.
        assertEquals(6, v3.getZ(0), 0);

        NativeFloatBuffer colors = new NativeFloatBuffer(new float[]{1, 2, 3, 4, 5, 6, 7, 8});
        FastVector4Buffer v4 = new FastVector4Buffer(colors);
        v4.set(0, 0);
        // set(0, 0) zeroes all four components of vector 0, and after apply the wrapped colors
        // buffer shows them as 0 while vector 1 keeps 5 to 8.
        v4.apply();
        assertArrayEquals(new float[]{0, 0, 0, 0, 5, 6, 7, 8}, colors.toArray(), 0);
    }

    @Test
    public void vector4BufferThreeFloatPutKeepsXyzwPacked() {
        Vector4Buffer v4 = new Vector4Buffer(2);
        // Vectors are packed four floats each, so the second put starts at float 4. Its X reads
        // back 5, and the first vector's W stays 0.
        v4.put(1, 2, 3);
        v4.put(5, 6, 7);
        assertEquals(5, v4.getX(1), 0);
        assertEquals(0, v4.getW(0), 0);
    }

    @Test
    public void intBufferOffsetsAppendedIndices() {
        NativeIntBuffer triangles = new NativeIntBuffer(6);
        triangles.put(new int[]{0, 1, 2});
        // Each appended index gets 4 added, so 0, 1, 2 become 4, 5, 6.
        triangles.putIncremented(new NativeIntBuffer(new int[]{0, 1, 2}), 4);
        assertArrayEquals(new int[]{0, 1, 2, 4, 5, 6}, triangles.toArray());
    }

    @Test
    public void stringsSearchCutAndJoin() {
        OHString text = new OHString("Hello World");
        assertEquals(6, text.indexOf(new OHString("World")));
        assertTrue(text.equalsIgnoreCase(new OHString("hello world")));
        // substring's end is exclusive: 3 to 7 gives "lo W".
        assertEquals("lo W", text.substring(3, 7).toString());

        text.concatLocalAtStart(new OHString(">> "));
        text.concatLocal("!");
        assertEquals(">> Hello World!", text.toString());
        // Cuts in place: indices 3 to 7 of ">> Hello World!" leave "Hello".
        text.subStringLocal(3, 8);
        assertEquals("Hello", text.toString());
    }
}
