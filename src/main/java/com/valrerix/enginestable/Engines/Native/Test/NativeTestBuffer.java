/*
 * Loads the native library when the class initializes. Each makeTest then asks native code for a
 * buffer handle: a positive handle reports that pointers work and the buffer is freed at once,
 * while any other value reports failure.
 */
package com.valrerix.enginestable.Engines.Native.Test;

public class NativeTestBuffer {
    static {
        System.loadLibrary("native_test_buffer");
    }
    private long pointer = -1;
    private long callTryCreate(){
        return nativeTryCreate();
    }

    private void callDeleteBuffer(long pointer){
        nativeDeleteBuffer(pointer);
    }

    private NativeTestBuffer() {
        // Only a handle above zero counts as success. The buffer is deleted only on success, so a
        // failed create frees nothing.
        if ((pointer = callTryCreate()) > 0) {
            CPPPointerSupport.setStatus(true);
            callDeleteBuffer(pointer);
        }else CPPPointerSupport.setStatus(false);
    }

    public static void makeTest(){
        new NativeTestBuffer();
    }

    private static native long nativeTryCreate();
    private static native void nativeDeleteBuffer(long pointer);
}
