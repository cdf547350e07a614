/*
 * Static frame statistics shared across the process. PreUpdate resets the frame timing holder.
 * Update computes the frame rate from Time's unscaled delta every call, but refreshes frameTime at
 * most once per second. updateMemory creates the Memory sampler on first use and then refreshes it
 * with the Android Context on every call.
 */
package com.valrerix.enginestable.Engines.Engine.Profiller;

import android.content.Context;

import com.valrerix.enginestable.Engines.Engine.Profiller.Extends.FrameTimes;
import com.valrerix.enginestable.Engines.Engine.Profiller.Extends.Memory;
import com.valrerix.enginestable.Engines.Engine.Time;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

public class Profiller {

    private static long startTime = System.nanoTime();
    public static int frameRate = 60;
    public static float frameTime = 0;
    public static FrameTimes frameTimes = new FrameTimes();

    public static Memory memory;

    public static void PreUpdate(Context context){
        frameTimes.Reset();
    }

    public static void Update(Context context){
        addFrame();
        // The frame rate is the reciprocal of the delta in seconds: 0.02 s gives 50. The int cast
        // truncates, and a zero delta becomes Infinity, which casts to Integer.MAX_VALUE.
        frameRate = (int)(1f / Time.getUnscaledDeltaTime());
    }

    public static void updateMemory(Context context){
        if(memory == null){
            memory = new Memory();
        }

        memory.update(context);
    }

    public static void addFrame(){
        long now = System.nanoTime();
        // 1,000,000,000 ns is one second, so frameTime is resampled once a second rather than
        // every frame. It holds the delta scaled to milliseconds and passed through
        // Mathf.floatDecimals with 2.
        if(now - startTime >= 1000000000L){
            startTime = System.nanoTime();
            frameTime = Mathf.floatDecimals(Time.getUnscaledDeltaTime() * 1000.0f, 2);
        }
    }
}
