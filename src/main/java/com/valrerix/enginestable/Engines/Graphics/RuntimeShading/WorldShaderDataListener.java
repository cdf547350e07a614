package com.valrerix.enginestable.Engines.Graphics.RuntimeShading;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Light.Light;

/**
 * Feeds world data to shaders. Cameras and lights are exposed the same way, as a count plus access
 * by index.
 */
public interface WorldShaderDataListener {
    /**
     * Get a connected camera by its index
     *
     * @param i the camera index
     * @return the camera instance
     */
    Camera cameraAt(int i);

    /**
     * Get the total registered cameras
     *
     * @return cameras quantity
     */
    int cameraCount();

    /**
     * Lights use the same count-and-index access as cameras.
     */
    Light lightAt(int i);

    int lightCount();
}
