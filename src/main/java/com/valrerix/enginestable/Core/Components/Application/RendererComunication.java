/*
 * Contract with two calls, saveScene and refreshCameraProperties, whose behavior implementers
 * define.
 */
package com.valrerix.enginestable.Core.Components.Application;

public interface RendererComunication {

    void saveScene();

    void refreshCameraProperties();

}
