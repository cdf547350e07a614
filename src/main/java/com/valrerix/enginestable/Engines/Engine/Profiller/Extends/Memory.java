package com.valrerix.enginestable.Engines.Engine.Profiller.Extends;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Snapshot of the device RAM and the Java heap, in megabytes, taken by update().
 */
public class Memory {
    private static final float MB = 1024f * 1024f;

    public float totalRAM;
    public float availableRAM;
    public boolean lowMemory;
    public float heapUsed;
    public float heapMax;

    /**
     * The heap values are always read; the device values only when a context is given.
     */
    public void update(Context context) {
        Runtime runtime = Runtime.getRuntime();
        heapUsed = (runtime.totalMemory() - runtime.freeMemory()) / MB;
        heapMax = runtime.maxMemory() / MB;

        if (context != null) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(info);
                totalRAM = info.totalMem / MB;
                availableRAM = info.availMem / MB;
                lowMemory = info.lowMemory;
            }
        }
    }

    @Override
    public String toString() {
        return "heap " + Math.round(heapUsed) + "/" + Math.round(heapMax) + " MB, RAM " + Math.round(availableRAM) + "/" + Math.round(totalRAM) + " MB free";
    }
}
