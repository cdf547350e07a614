/*
 * Receives the compile log when a listener-taking Builder compile call finds an error.
 */
package com.valrerix.enginestable.Engines.Graphics.RuntimeShading;

public interface CompileErrorListener {
    void onError(String error);
}
