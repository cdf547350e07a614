/*
 * Static factories for native-order direct NIO buffers and for the engine's native buffer and
 * vector adapter types. Array and list overloads size the target from the input and copy element
 * by element, or in bulk for NIO buffers. Vector overloads flatten each element into consecutive
 * components, three per Vector3 or Point3 and two per Vector2. Most copying overloads reject a
 * null input with a RuntimeException. The float and int direct-buffer factories retry allocation
 * once after System.gc() if it throws OutOfMemoryError.
 */
package com.valrerix.enginestable.Engines.Native;

import JAVARuntime.Point3;
import JAVARuntime.Vector2;
import JAVARuntime.Vector3;

import com.valrerix.enginestable.Engines.Native.Adapters.Point3Buffer;
import com.valrerix.enginestable.Engines.Native.Adapters.Vector2Buffer;
import com.valrerix.enginestable.Engines.Native.Adapters.Vector3Buffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeByteBuffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeCharBuffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeIntBuffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.List;

public class BufferUtils {
    /**
     * Size is in bytes, and the buffer uses the platform's native byte order rather than the
     * big-endian default.
     */
    public static ByteBuffer createByteBuffer(int size) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(size);
        buffer.order(ByteOrder.nativeOrder());
        return buffer;
    }

    public static ByteBuffer createByteBuffer(byte[] in) {
        if (in == null)
            throw new RuntimeException("Invalid array");
        // The buffer is direct and in native order. After put, the position sits at in.length; it
        // is not flipped or rewound.
        ByteBuffer get = (ByteBuffer.allocateDirect(in.length)).order(ByteOrder.nativeOrder());
        get.put(in);
        return get;
    }

    public static NativeByteBuffer createNativeByteBuffer(int size) {
        return new NativeByteBuffer(size);
    }

    public static NativeCharBuffer createNativeCharBuffer(int size) {
        return new NativeCharBuffer(size);
    }

    public static NativeCharBuffer createNativeCharBuffer(char[] in) {
        NativeCharBuffer get = new NativeCharBuffer(in.length);
        for(int x = 0; x < in.length; x++){
            get.put(in[x]);
        }
        return get;
    }

    /**
     * size counts floats, so it is multiplied by 4 bytes: 256 floats take 1024 bytes.
     */
    public static FloatBuffer createFloatBuffer(int size){
        int value = size;
        value *= 4;
        ByteBuffer get;
        try {
            get = ByteBuffer.allocateDirect(value);
        } catch (OutOfMemoryError e) {
            System.gc();
            get = ByteBuffer.allocateDirect(value);
        }
        get.order(ByteOrder.nativeOrder());
        // The view's capacity is the byte count divided by 4, so it equals size.
        FloatBuffer get1 = get.asFloatBuffer();
        ((Buffer) get1).rewind();
        ((Buffer) get1).position(0);
        return get1;
    }

    public static FloatBuffer createFloatBuffer(float[] in) {
        if (in == null)
            throw new RuntimeException("Invalid array");
        ByteBuffer get;
        try {
            // in.length << 2 is in.length * 4 bytes; for example, 10 floats need 40.
            get = (ByteBuffer.allocateDirect(in.length << 2)).order(ByteOrder.nativeOrder());
        } catch (OutOfMemoryError e) {
            System.gc();
            get = (ByteBuffer.allocateDirect(in.length << 2)).order(ByteOrder.nativeOrder());
        }

        FloatBuffer get1 = get.asFloatBuffer();
        // A bulk put leaves the position at in.length, and the rewind returns it to 0 so readers
        // start at the first float.
        get1.put(in);
        ((Buffer) get1).rewind();
        ((Buffer) get1).position(0);
        return get1;
    }

    public static NativeFloatBuffer createNativeFloatBuffer(int size) {
        NativeFloatBuffer get = new NativeFloatBuffer(size);
        get.position(0);
        return get;
    }

    public static NativeFloatBuffer createNativeFloatBuffer(float[] in) {
        if (in == null)
            throw new RuntimeException("Invalid array");
        return new NativeFloatBuffer(in);
    }

    /**
     * Each int widens to float, so values above 2^24 in magnitude may round; for example, 16777217
     * becomes 16777216.
     */
    public static NativeFloatBuffer createNativeFloatBuffer(int[] in) {
        if (in == null)
            throw new RuntimeException("Invalid array");
        NativeFloatBuffer get = new NativeFloatBuffer(in.length);
        for(int x = 0; x < in.length; x++){
            get.put(in[x]);
        }
        return get;
    }

    /**
     * A null element in the list throws NullPointerException when floatValue() unboxes it.
     */
    public static NativeFloatBuffer createNativeFloatBuffer(List<Float> in) {
        if (in == null)
            throw new RuntimeException("Invalid array");
        NativeFloatBuffer get = new NativeFloatBuffer(in.size());
        for(int x = 0; x < in.size(); x++){
            get.put(in.get(x).floatValue());
        }
        return get;
    }

    /**
     * Copies capacity() floats by absolute index and, as a side effect, sets the source's position
     * to 0.
     */
    public static NativeFloatBuffer createNativeFloatBuffer(FloatBuffer in) {
        if (in == null)
            throw new RuntimeException("Invalid array");
        NativeFloatBuffer get = new NativeFloatBuffer(in.capacity());
        ((Buffer) in).position(0);
        for (int x = 0; x < in.capacity(); x++) {
            get.put(in.get(x));
        }
        return get;
    }

    /**
     * size counts ints at 4 bytes each, with the same single retry after a failed allocation as
     * createFloatBuffer.
     */
    public static IntBuffer createIntBuffer(int size) {
        int value = size;
        value *= 4;
        ByteBuffer get;
        try {
            get = ByteBuffer.allocateDirect(value);
        } catch (OutOfMemoryError e) {
            System.gc();
            get = ByteBuffer.allocateDirect(value);
        }
        get.order(ByteOrder.nativeOrder());
        IntBuffer get1 = get.asIntBuffer();
        ((Buffer) get1).rewind();
        ((Buffer) get1).position(0);
        return get1;
    }

    /**
     * Uses the same layout as the float[] overload: 4 bytes per int, with the position back at 0.
     */
    public static IntBuffer createIntBuffer(int[] in) {
        if (in == null)
            throw new RuntimeException("Invalid array");
        ByteBuffer get;
        try {
            get = (ByteBuffer.allocateDirect(in.length << 2)).order(ByteOrder.nativeOrder());
        } catch (OutOfMemoryError e) {
            System.gc();
            get = (ByteBuffer.allocateDirect(in.length << 2)).order(ByteOrder.nativeOrder());
        }

        IntBuffer get1 = get.asIntBuffer();
        get1.put(in);
        ((Buffer) get1).rewind();
        ((Buffer) get1).position(0);
        return get1;
    }

    public static NativeIntBuffer createNativeIntBuffer(int size) {
        return new NativeIntBuffer(size);
    }

    public static NativeIntBuffer createNativeIntBuffer(int[] in) {
        if (in == null)
            throw new RuntimeException("Invalid array");
        return new NativeIntBuffer(in);
    }

    /**
     * Works like the FloatBuffer overload: it sets the source's position to 0 and copies
     * capacity() ints by absolute index.
     */
    public static NativeIntBuffer createNativeIntBuffer(IntBuffer in) {
        if (in == null)
            throw new RuntimeException("Invalid array");
        NativeIntBuffer get = new NativeIntBuffer(in.capacity());
        ((Buffer) in).position(0);
        for (int x = 0; x < in.capacity(); x++) {
            get.put(in.get(x));
        }
        return get;
    }

    /**
     * size counts vectors, so the backing float buffer holds size * 3 floats.
     */
    public static Vector3Buffer createVector3Buffer(int size) {
        NativeFloatBuffer get = new NativeFloatBuffer(size * 3);
        return new Vector3Buffer(get);
    }

    public static Vector3Buffer createVector3Buffer(Vector3[] in) {
        if (in == null)
            throw new RuntimeException("Invalid array");
        NativeFloatBuffer get = new NativeFloatBuffer(in.length * 3);
        // Writes x, y, then z for each vector in array order; a null element throws
        // NullPointerException.
        for (Vector3 vector3 : in) {
            get.put(vector3.instance.x);
            get.put(vector3.instance.y);
            get.put(vector3.instance.z);
        }
        return new Vector3Buffer(get);
    }

    /**
     * size counts vectors, at two floats each.
     */
    public static Vector2Buffer createVector2Buffer(int size) {
        NativeFloatBuffer get = new NativeFloatBuffer(size * 2);
        return new Vector2Buffer(get);
    }

    public static Vector2Buffer createVector2Buffer(Vector2[] in) {
        if (in == null)
            throw new RuntimeException("Invalid array");
        NativeFloatBuffer get = new NativeFloatBuffer(in.length * 2);
        for (Vector2 vector2 : in) {
            get.put((vector2).instance.x);
            get.put((vector2).instance.y);
        }
        return new Vector2Buffer(get);
    }

    public static Point3Buffer createPoint3Buffer(int size) {
        NativeIntBuffer get = new NativeIntBuffer(size * 3);
        return new Point3Buffer(get);
    }

    public static Point3Buffer createPoint3Buffer(Point3[] in) {
        if (in == null)
            throw new RuntimeException("Invalid array");
        NativeIntBuffer get = new NativeIntBuffer(in.length * 3);
        for (Point3 point3 : in) {
            // The cast truncates toward zero: 2.7 becomes 2 and -2.7 becomes -2.
            get.put((int) point3.vector.x);
            get.put((int) point3.vector.y);
            get.put((int) point3.vector.z);
        }
        return new Point3Buffer(get);
    }
}
