/*
 * Callback with a single method that takes no arguments and returns nothing, wrapped by
 * FindQueueRequest.
 */
package com.valrerix.enginestable.Engines.Engine.NavMesh;

public interface FindQueueInterface {
    void execute();
}
