/*
 * Per-frame timing holder whose Reset runs at the start of each profiler frame.
 */
package com.valrerix.enginestable.Engines.Engine.Profiller.Extends;

public class FrameTimes {

    public void Reset(){
    }
}
