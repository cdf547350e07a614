/*
 * Times a span in milliseconds between start() and finish(); appendTime adds further durations to
 * that interval. reset() moves the interval into lastFrameValue for toString() and clears it, so
 * dump reports the current interval and toString the previous one.
 */
package com.CalraFen.Utils;

import java.util.Locale;

public class TimeCounter {
    private long keyframe = System.nanoTime();
    public float intervalTime = 0;
    public float lastFrameValue = 0;

    public void start() {
        keyframe = System.nanoTime();
    }

    // Elapsed time since start(), converted from nanoseconds to milliseconds
    public void finish() {
        intervalTime = System.nanoTime() - keyframe;
        intervalTime /= 1000000.0f;
    }

    public void reset() {
        lastFrameValue = intervalTime;
        intervalTime = 0;
    }

    public void appendTime(float time) {
        intervalTime += time;
    }

    public void appendTime(TimeCounter timeCounter) {
        intervalTime += timeCounter.getTime();
    }

    public void setIntervalTime(float time) {
        intervalTime = time;
    }

    public float getTime() {
        return intervalTime;
    }

    public void dump(String message) {
        System.out.println(message + ":" + floatToString(intervalTime, 0) + " ms");
    }

    @Override
    public String toString() {
        return floatToString(lastFrameValue, 0) + " ms";
    }

    public static String floatToString(float value, int numDigitsAfterComma) {
        // The pattern is built from the digit count, so 0 digits turns 12.6f into "13"; Locale.US
        // keeps a period as the decimal separator.
        return String.format(Locale.US, "%." + numDigitsAfterComma + "f", value);
    }

}
