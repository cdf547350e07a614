/*
 * Measures time intervals in milliseconds using System.nanoTime. start marks a keyframe and finish
 * stores the time elapsed since then. reset copies the current interval into lastFrameValue and
 * then zeroes it. The appendTime overloads add further durations to the current interval, which
 * getTime and dump read; toString shows the archived value.
 */
package com.valrerix.enginestable.Engines.Engine.Profiller.Extends;

import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

public class TimeCounter {

    private long keyframe = System.nanoTime();
    public float intervalTime = 0; // milliseconds
    public float lastFrameValue = 0;

    public void start(){
        keyframe = System.nanoTime();
    }

    public void finish(){
        intervalTime = System.nanoTime() - keyframe;
        // Dividing by 1,000,000 turns nanoseconds into milliseconds, so 16,600,000 ns becomes 16.6
        // ms.
        intervalTime /= 1000000;
    }

    public void reset(){
        lastFrameValue = intervalTime;
        intervalTime = 0;
    }

    public void appendTime(float time){
        intervalTime += time;
    }

    public void appendTime(TimeCounter timeCounter){
        intervalTime += timeCounter.getTime();
    }

    public void setIntervalTime(float intervalTime) {
        this.intervalTime = intervalTime;
    }

    public float getTime() {
        return intervalTime;
    }

    public void dump(String string){
        System.out.println(string + ":" + Mathf.floatToString(intervalTime, 0) + " ms");
    }

    @Override
    public String toString() {
        return Mathf.floatToString(lastFrameValue, 0) + " ms";
    }
}
