package com.valrerix.enginestable.Engines.Native.Test;

public class CPPPointerSupport {
    private static boolean isLoaded = false;
    private static boolean isPointersWorking = false;
    private static final Object block = new Object();

    static void setStatus(boolean status) {
        isLoaded = true;
        isPointersWorking = status;
    }

    /**
     * First call runs the native test; setStatus records the result and marks it done, even when
     * the test fails.
     */
    public static boolean isWorking() {
        if (!isLoaded)
            synchronized (block) {
                NativeTestBuffer.makeTest();
            }
        return isPointersWorking;
    }
}
