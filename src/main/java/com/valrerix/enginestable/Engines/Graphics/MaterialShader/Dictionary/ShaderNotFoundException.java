/*
 * Unchecked exception type that adds nothing beyond RuntimeException's four message and cause
 * constructors, each passing its arguments to the parent.
 */
package com.valrerix.enginestable.Engines.Graphics.MaterialShader.Dictionary;

public class ShaderNotFoundException extends RuntimeException {

    public ShaderNotFoundException() {
    }

    public ShaderNotFoundException(String message) {
        super(message);
    }

    public ShaderNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public ShaderNotFoundException(Throwable cause) {
        super(cause);
    }

}
