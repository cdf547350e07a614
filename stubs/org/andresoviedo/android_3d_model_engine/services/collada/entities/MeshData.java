/*
 * Stand-in for the android-3D-model-engine library (org.andresoviedo.android_3d_model_engine), which
 * no registry serves. NOT the real library: a small replacement written for this project from its
 * caller (ModelImporter/DAE/DAE), with only the members the project uses. A mesh ready to draw: per-vertex positions (3 floats), normals (3, or none) and texture
 * coordinates (2, or none), the triangle groups indexing them and, for a skinned mesh, the bind
 * shape matrix (column-major 4x4) and three joint indices and three weights per vertex.
 */
package org.andresoviedo.android_3d_model_engine.services.collada.entities;

import org.andresoviedo.android_3d_model_engine.model.Element;

import java.nio.FloatBuffer;
import java.util.List;

public class MeshData {
    private final String id;
    private final FloatBuffer vertexBuffer;
    private final FloatBuffer normalsBuffer;
    private final FloatBuffer textureBuffer;
    private final List<Element> elements;
    private final float[] bindShapeMatrix;
    private final float[] jointsArray;
    private final float[] weightsArray;

    public MeshData(String id, float[] vertices, float[] normals, float[] textures, List<Element> elements,
                    float[] bindShapeMatrix, float[] jointsArray, float[] weightsArray) {
        this.id = id;
        this.vertexBuffer = FloatBuffer.wrap(vertices);
        this.normalsBuffer = normals == null ? null : FloatBuffer.wrap(normals);
        this.textureBuffer = textures == null ? null : FloatBuffer.wrap(textures);
        this.elements = elements;
        this.bindShapeMatrix = bindShapeMatrix;
        this.jointsArray = jointsArray;
        this.weightsArray = weightsArray;
    }

    public String getId() {
        return id;
    }

    public FloatBuffer getVertexBuffer() {
        return vertexBuffer;
    }

    public FloatBuffer getNormalsBuffer() {
        return normalsBuffer;
    }

    public FloatBuffer getTextureBuffer() {
        return textureBuffer;
    }

    public List<Element> getElements() {
        return elements;
    }

    public float[] getBindShapeMatrix() {
        return bindShapeMatrix;
    }

    public float[] getJointsArray() {
        return jointsArray;
    }

    public float[] getWeightsArray() {
        return weightsArray;
    }
}
