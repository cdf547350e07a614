/*
 * Two deprecated static checks that pass the vertex and model matrix straight to the light's or
 * camera's own isVisible and return its answer.
 */
package com.valrerix.enginestable.Engines.Engine.Vertex.Utils;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Light.Light;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;

public class VertexVisibilitySolver {

    @Deprecated
    public static boolean isVisible(Vertex vertex, float[] model, Light light) {
        return light.isVisible(vertex, model);
    }

    @Deprecated
    public static boolean isVisible(Vertex vertex, float[] model, Camera camera) {
        return camera.isVisible(vertex, model);
    }
}
