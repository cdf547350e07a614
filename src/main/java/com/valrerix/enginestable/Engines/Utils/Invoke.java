/*
 * Holds a timeout value, defaulting to 1, together with the listener to run.
 */
package com.valrerix.enginestable.Engines.Utils;

public class Invoke {
    public float timeOut = 1;
    public InvokeListener invokeListener;

    public Invoke(float timeOut, InvokeListener invokeListener) {
        this.timeOut = timeOut;
        this.invokeListener = invokeListener;
    }
}
