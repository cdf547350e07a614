/*
 * Unchecked exception used by the component dictionary when a saved component can't be rebuilt,
 * carrying either a cause or a message.
 */
package com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary;

/**
 * A saved component that can't be rebuilt.
 */
public class ComponentDeserializeException extends RuntimeException {
    public ComponentDeserializeException(Throwable cause) {
        super(cause);
    }

    public ComponentDeserializeException(String message) {
        super(message);
    }
}
