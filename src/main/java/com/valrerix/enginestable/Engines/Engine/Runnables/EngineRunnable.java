/*
 * Defers a boolean-returning callback by a frame count or by seconds of unscaled time, spending
 * one step of delay per call to run.
 */
package com.valrerix.enginestable.Engines.Engine.Runnables;

import com.valrerix.enginestable.Engines.Engine.Time;

public class EngineRunnable {
    private Runnable runnable;
    private int delayFrames;
    private float delaySeconds;

    public EngineRunnable() {
    }

    public EngineRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    /**
     * Creating an runnable obj that will run after delayFrames frames
     */
    public EngineRunnable(Runnable runnable, int delayFrames) {
        this.runnable = runnable;
        this.delayFrames = delayFrames;
    }

    /**
     * Creating an runnable obj that will run after delaySeconds seconds
     */
    public EngineRunnable(Runnable runnable, float delaySeconds) {
        this.runnable = runnable;
        this.delaySeconds = delaySeconds;
    }

    public Runnable getRunnable() {
        return runnable;
    }

    public void setRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    public int getDelayFrames() {
        return delayFrames;
    }

    /**
     * Change this runnable obj delay to delayFrames frames
     */
    public void setDelayFrames(int delayFrames) {
        this.delayFrames = delayFrames;
    }

    /**
     * Frames are spent before seconds, and the callback runs only once both are at or below zero.
     * With delayFrames 2, two calls return true and the third returns the callback's result. A
     * null callback yields false.
     */
    public boolean run() {
        if (runnable == null) return false;

        if (delayFrames > 0) {
            delayFrames--;
            return true;
        }

        if (delaySeconds > 0) {
            // With 0.05 seconds and steps of 0.02, calls leave 0.03, 0.01, then -0.01, and the
            // fourth call runs the callback.
            delaySeconds -= Time.getUnscaledDeltaTime();
            return true;
        }

        return runnable.run();
    }

    public interface Runnable {
        boolean run();
    }
}
