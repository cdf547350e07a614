/*
 * Declares a single no-argument lpExecute callback for implementers to supply.
 */
package com.valrerix.enginestable.Engines.Engine.LowPriorityTask;

public interface LPTask{
    public void lpExecute();
}
