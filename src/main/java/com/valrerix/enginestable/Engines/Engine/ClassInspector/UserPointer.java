package com.valrerix.enginestable.Engines.Engine.ClassInspector;

/**
 * Context of one ClassInspector pass, handed to every ClassInterface call: the object being
 * inspected at the top and the listener of its owner.
 */
public class UserPointer {
    public final Object rootInstance;
    public final Listener listener;

    public UserPointer(Object rootInstance, Listener listener) {
        this.rootInstance = rootInstance;
        this.listener = listener;
    }
}
