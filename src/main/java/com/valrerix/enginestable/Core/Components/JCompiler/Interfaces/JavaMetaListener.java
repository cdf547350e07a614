package com.valrerix.enginestable.Core.Components.JCompiler.Interfaces;

/**
 * Told by the compiler how the last compile of one script ended.
 */
public interface JavaMetaListener {
    void onCompileFinish();

    void onCompileErrors();
}
