/*
 * Holds a Bullet BVH triangle-mesh collision shape together with the native vertex and
 * triangle-index buffers it was built from, plus a listener with attach and detach callbacks. All
 * four references are set once in the constructor and are only read back through the getters.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Chunk;

import com.bulletphysics.collision.shapes.BvhTriangleMeshShape;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeIntBuffer;

public class ChunkCollider {
    private BvhTriangleMeshShape triangleMeshShape;
    private NativeFloatBuffer vertices;
    private NativeIntBuffer triangles;
    private Listener listener;

    public ChunkCollider(BvhTriangleMeshShape triangleMeshShape, NativeFloatBuffer vertices, NativeIntBuffer triangles, Listener listener) {
        this.triangleMeshShape = triangleMeshShape;
        this.vertices = vertices;
        this.triangles = triangles;
        this.listener = listener;
    }

    public BvhTriangleMeshShape getShape() {
        return triangleMeshShape;
    }

    public Listener getListener() {
        return listener;
    }

    public NativeFloatBuffer getVertices() {
        return vertices;
    }

    public NativeIntBuffer getTriangles() {
        return triangles;
    }

    /**
     * Attach and detach hooks for the shape; nothing in this class invokes them, so callers must
     * fire them.
     */
    public interface Listener {
        void onAttach();

        void onDetach();
    }
}
