/*
 * Caches the result of a one-time native pointer test. The first isWorking call runs
 * NativeTestBuffer.makeTest under a lock, and the test's constructor records the outcome through
 * setStatus.
 */
package com.valrerix.enginestable.Engines.Native.Test;

public class CPPPointerSupport {
    private static volatile boolean isLoaded = false;
    private static volatile boolean isPointersWorking = false;
    private static final Object block = new Object();

    static void setStatus(boolean status) {
        isPointersWorking = status;
        isLoaded = true;
    }

    public static boolean isWorking() {
        if (!isLoaded)
            synchronized (block) {
                // The flag is checked again inside the lock, so callers racing on the first check
                // run the test only once.
                if (!isLoaded)
                    NativeTestBuffer.makeTest();
            }
        return isPointersWorking;
    }
}
