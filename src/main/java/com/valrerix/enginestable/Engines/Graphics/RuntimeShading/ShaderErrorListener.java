/*
 * Receives the program log and the combined stage logs when create(listener) finds an error.
 */
package com.valrerix.enginestable.Engines.Graphics.RuntimeShading;

public interface ShaderErrorListener {
    void onError(String programErrors, String shaderErrors);
}
