/*
 * Wraps one FindQueueInterface callback in a public mutable field and adds no behavior.
 */
package com.valrerix.enginestable.Engines.Engine.NavMesh;

public class FindQueueRequest {
    public FindQueueInterface findQueueInterface;

    public FindQueueRequest(FindQueueInterface findQueueInterface) {
        this.findQueueInterface = findQueueInterface;
    }
}
