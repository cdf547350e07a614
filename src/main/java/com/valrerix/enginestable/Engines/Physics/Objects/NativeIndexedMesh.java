/*
 * Holds one triangle mesh as plain public fields: native index and vertex buffers with their
 * counts, strides and index type, which NativeTriangleIndexVertexArray copies into its vertex data
 * when a subpart is locked.
 */
package com.valrerix.enginestable.Engines.Physics.Objects;

import com.bulletphysics.collision.shapes.ScalarType;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeIntBuffer;
import com.jme3.math.Matrix4f;

public class NativeIndexedMesh {
    public int numTriangles;
    public NativeIntBuffer triangleIndexBase;
    public int triangleIndexStride;
    public int numVertices;
    public NativeFloatBuffer vertexBase;
    public int vertexStride;

    public ScalarType indexType;

    public Matrix4f matrix4f;
}
