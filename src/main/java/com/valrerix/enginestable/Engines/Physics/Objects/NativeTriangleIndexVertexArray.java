/*
 * Presents a list of native-buffer meshes to JBullet as a StridingMeshInterface, one subpart per
 * mesh. Locking a subpart copies that mesh's buffers, counts and strides into a single shared
 * NativeBufferVertexData and returns it, and unlocking clears its buffer references. Because every
 * subpart uses the same data object, locking a second subpart overwrites the view of the first.
 * Preallocation requests are ignored, since the buffers are supplied from outside.
 */
package com.valrerix.enginestable.Engines.Physics.Objects;

import com.bulletphysics.collision.shapes.ScalarType;
import com.bulletphysics.collision.shapes.StridingMeshInterface;
import com.bulletphysics.collision.shapes.VertexData;
import com.bulletphysics.util.ObjectArrayList;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeIntBuffer;

/**
 * Gives access to multiple triangle meshes by indexing into existing
 * native triangle/index buffers.
 */
public class NativeTriangleIndexVertexArray extends StridingMeshInterface {

    protected ObjectArrayList<NativeIndexedMesh> indexedMeshes = new ObjectArrayList<NativeIndexedMesh>();

    /**
     * Reused by every lock call instead of allocating a new object.
     */
    private NativeBufferVertexData data = new NativeBufferVertexData();

    public NativeTriangleIndexVertexArray() {
    }

    /**
     * Creates the array with a single mesh built from the given buffers.
     */
    public NativeTriangleIndexVertexArray(int numTriangles, NativeIntBuffer triangleIndexBase,
                                          int triangleIndexStride, int numVertices, NativeFloatBuffer vertexBase, int vertexStride) {
        NativeIndexedMesh mesh = new NativeIndexedMesh();
        mesh.numTriangles = numTriangles;
        mesh.triangleIndexBase = triangleIndexBase;
        mesh.triangleIndexStride = triangleIndexStride;
        mesh.numVertices = numVertices;
        mesh.vertexBase = vertexBase;
        mesh.vertexStride = vertexStride;

        addIndexedMesh(mesh);
    }

    public void addIndexedMesh(NativeIndexedMesh mesh) {
        addIndexedMesh(mesh, ScalarType.INTEGER);
    }

    public void addIndexedMesh(NativeIndexedMesh mesh, ScalarType indexType) {
        indexedMeshes.add(mesh);
        // The given type replaces whatever indexType the mesh already had; the one-argument
        // overload uses INTEGER. Adding the same mesh twice creates two subparts that share one
        // object.
        indexedMeshes.getQuick(indexedMeshes.size() - 1).indexType = indexType;
    }

    @Override
    public void preallocateVertices(int numverts) {
        // not possible to preallocate
    }

    @Override
    public void preallocateIndices(int numindices) {
        // not possible to preallocate
    }

    @Override
    public VertexData getLockedVertexIndexBase(int subpart) {
        // subpart must be in the range 0 to getNumSubParts() - 1.
        NativeIndexedMesh mesh = indexedMeshes.getQuick(subpart);

        data.vertexCount = mesh.numVertices;
        data.vertexData = mesh.vertexBase;
        data.vertexType = ScalarType.FLOAT;
        data.vertexStride = mesh.vertexStride;

        // Three indices per triangle, so 4 triangles give 12 indices.
        data.indexCount = mesh.numTriangles * 3;
        data.indexData = mesh.triangleIndexBase;
        // The mesh stride counts per triangle, while the vertex data wants it per index; a
        // triangle stride of 3 becomes 1. Integer division truncates strides that are not
        // multiples of 3.
        data.indexStride = mesh.triangleIndexStride / 3;
        data.indexType = mesh.indexType;

        return data;
    }

    @Override
    public VertexData getLockedReadOnlyVertexIndexBase(int subpart) {
        // Read-only access follows the same path and returns the same shared object.
        return getLockedVertexIndexBase(subpart);
    }

    @Override
    public void unLockVertexBase(int subpart) {
        // After this, getVertex and setVertex on the shared data read and write nothing.
        data.vertexData = null;
        data.indexData = null;
    }

    @Override
    public void unLockReadOnlyVertexBase(int subpart) {
        unLockVertexBase(subpart);
    }

    @Override
    public int getNumSubParts() {
        return indexedMeshes.size();
    }

    public ObjectArrayList<NativeIndexedMesh> getIndexedMeshArray() {
        // Returns the live list, so meshes added through it change getNumSubParts.
        return indexedMeshes;
    }
}
