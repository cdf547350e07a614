/*
 * Pairs a weakly held ColliderNavMesh with native vertex and triangle buffers and a shared
 * MatrixReference. Only the collider is held weakly, so the buffers and matrix stay reachable as
 * long as this object is. validate and weakTest both return true while the collider is
 * uncollected, and getColliderNavMesh returns null afterwards.
 */
package com.valrerix.enginestable.Engines.Engine.NavMesh;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Collider.ColliderNavMesh;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeIntBuffer;

import java.lang.ref.WeakReference;

public class MeshReference {
    public WeakReference<ColliderNavMesh> weakVertex = null;
    public NativeFloatBuffer vertices;
    public MatrixReference matrix;
    public NativeIntBuffer triangles;

    /**
     * The buffer passed as aByteBuff is stored as the triangle indices.
     */
    public MeshReference(ColliderNavMesh colliderNavMesh, NativeFloatBuffer vertices, MatrixReference matrix, NativeIntBuffer aByteBuff) {
        weakVertex = new WeakReference<>(colliderNavMesh);
        this.vertices = vertices;
        this.matrix = matrix;
        this.triangles = aByteBuff;
    }

    public boolean validate() {
        return weakVertex.get() != null;
    }

    public boolean weakTest() {
        return weakVertex.get() != null;
    }

    public ColliderNavMesh getColliderNavMesh() {
        return weakVertex.get();
    }

    public NativeFloatBuffer getVertices() {
        return vertices;
    }

    public MatrixReference getMatrix() {
        return matrix;
    }

    public NativeIntBuffer getTriangles() {
        return triangles;
    }
}
