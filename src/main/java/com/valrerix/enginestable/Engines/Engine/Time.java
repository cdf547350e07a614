/*
 * Measures the time between frames with System.nanoTime, smooths it through two 10-slot ring
 * buffers, bounds it to 0.5 s and keeps a copy multiplied by timeScale. addFrame is meant to run
 * once per frame; the getters return whatever the most recent call stored. onActivityResume moves
 * the reference time so the next measurement starts from the resume moment. All state is static
 * and unsynchronized.
 */
package com.valrerix.enginestable.Engines.Engine;

import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

public class Time {
    /**
     * Window size for both averaging buffers and the wrap point of currentFrame.
     */
    private static final int MAX_FRAMES = 10;
    /**
     * frames holds raw deltas; midFrames holds, per slot, the average of the raw window at the
     * time that slot was written.
     */
    private static final float[] frames = new float[MAX_FRAMES];
    private static final float[] midFrames = new float[MAX_FRAMES];
    private static long startTime = System.nanoTime();
    private static boolean midStarted = false;
    private static int currentFrame = 0;
    private static float lastFrameDeltaTime = 0;
    private static float lastFrameScaledDeltaTime = 0;
    private static float timeScale = 1f;

    public static void onActivityResume() {
        // The next addFrame measures its delta from the resume moment instead of the last frame.
        startTime = System.nanoTime();
    }

    public static void addFrame() {
        long newTime = System.nanoTime();

        // Example: 16,666,667 ns between calls becomes about 0.0167 s after the division below.
        long deltaTime = (newTime - startTime);

        // nanoseconds to seconds
        float dTime = deltaTime / 10e8f;

        startTime = newTime;

        lastFrameDeltaTime = calculateMidtime(dTime);

        // Bounded by 0 and 0.5 through Mathf.clamp, so a long stall produces at most a half-second
        // step.
        lastFrameDeltaTime = Mathf.clamp(0, lastFrameDeltaTime, 0.5f);

        // Recomputed only here, so a setTimeScale call takes effect on the next addFrame.
        lastFrameScaledDeltaTime = lastFrameDeltaTime * timeScale;
    }

    /**
     * Stores the raw value in the current slot of both buffers. From the tenth call on, midFrames'
     * slot becomes the mean of the 10 raw deltas and the return value is the mean of midFrames, an
     * average of averages. Before that it returns lastFrameDeltaTime, which starts at 0 and is set
     * from this result, so the first nine addFrame calls yield 0. With steady 0.016 s frames, both
     * means settle at 0.016.
     */
    private static float calculateMidtime(float value) {
        float mid = 0;

        // Triggers on the call that writes slot 9, the point where all 10 slots hold a value.
        if (!midStarted && currentFrame >= MAX_FRAMES - 1) {
            midStarted = true;
        }

        frames[currentFrame] = value;
        midFrames[currentFrame] = value;

        if (midStarted) {
            float soma = 0;

            for (int i = 0; i < frames.length; i++) {
                soma += frames[i];
            }

            midFrames[currentFrame] = soma / (float) MAX_FRAMES;

            soma = 0;

            for (int i = 0; i < midFrames.length; i++) {
                soma += midFrames[i];
            }

            mid = soma / (float) MAX_FRAMES;
        } else {
            mid = lastFrameDeltaTime;
        }

        // Advances the ring index, wrapping from 9 back to 0.
        currentFrame++;

        if (currentFrame >= MAX_FRAMES) {
            currentFrame = 0;
        }

        return mid;
    }

    public static float getUnscaledDeltaTime() {
        return lastFrameDeltaTime;
    }

    public static float getScaledDeltaTime() {
        return lastFrameScaledDeltaTime;
    }

    public static float getTimeScale() {
        return timeScale;
    }

    public static void setTimeScale(float timeScale) {
        Time.timeScale = timeScale;
    }
}
