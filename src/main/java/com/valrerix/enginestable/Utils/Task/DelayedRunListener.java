/*
 * Callback with a single no-argument method, which DelayedRun invokes after its delay.
 */
package com.valrerix.enginestable.Utils.Task;

public interface DelayedRunListener {

 public void run();

}
