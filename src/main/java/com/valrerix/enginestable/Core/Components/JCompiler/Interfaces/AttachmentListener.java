package com.valrerix.enginestable.Core.Components.JCompiler.Interfaces;

/**
 * Told why a script class could not be attached to an object.
 */
public interface AttachmentListener {
    void onError(String log);
}
