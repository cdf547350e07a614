/*
 * Plain callback contract: execute takes no arguments and returns nothing.
 */
package com.valrerix.enginestable.Engines.Engine.Vertex.Utils;

public interface QueueCallback {
    void execute();
}
