/*
 * Bundles a float matrix, a Quaternion rotation and a Vertex in one mutable object; the
 * constructor stores the given references as they are.
 */
package com.valrerix.enginestable.Engines.Engine.Material;

import com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;

public class RendererBake {
    public float[] matrix;
    public Quaternion rotation;
    public Vertex vertex;

    public RendererBake(float[] matrix, Quaternion rotation, Vertex vertex) {
        this.matrix = matrix;
        this.rotation = rotation;
        this.vertex = vertex;
    }
}
