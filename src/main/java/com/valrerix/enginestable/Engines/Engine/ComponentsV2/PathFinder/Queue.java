package com.valrerix.enginestable.Engines.Engine.ComponentsV2.PathFinder;

/**
 * One path request, run by AsyncPathFinder on its worker thread.
 */
public interface Queue {
    void run();
}
