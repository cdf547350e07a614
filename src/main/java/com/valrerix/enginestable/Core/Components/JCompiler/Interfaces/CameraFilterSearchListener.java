package com.valrerix.enginestable.Core.Components.JCompiler.Interfaces;

import JAVARuntime.CameraFilter;

/**
 * Receives a new instance of a compiled CameraFilter class, or why none could be made.
 */
public interface CameraFilterSearchListener {
    void resultComponent(CameraFilter result, Class resultClass);

    void onError(String errorMsg);
}
