/*
 * Unit of work passed to MaterialBakeQueue.add; execute runs on that queue's background thread.
 */
package com.valrerix.enginestable.Engines.Engine.Material;

public interface BakeQueue{
    public void execute();
}
