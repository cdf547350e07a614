/*
 * requireHeap reports whether the heap can still grow by heapMB megabytes: for example, a 512 MB
 * maximum with 300 MB allocated leaves 212, so asking for 200 gives true; free space inside the
 * allocated heap is not counted.
 */
package com.valrerix.enginestable.Engines.Engine.MemoryHelper;

public class MemoryHelper {

    public static boolean requireHeap(float heapMB) {
        float maxMemory = (float) (Runtime.getRuntime().maxMemory() * 1.0 / 1024.0 / 1024.0);
        float totalMemory = (float) (Runtime.getRuntime().totalMemory() * 1.0 / 1024.0 / 1024.0);

        float targetTotalMem = maxMemory - totalMemory;

        return targetTotalMem >= heapMB;
    }
}
