package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Collider;

import android.opengl.Matrix;

import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.NavMesh.MatrixReference;
import com.valrerix.enginestable.Engines.Engine.NavMesh.MeshReference;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeIntBuffer;

import java.util.Arrays;

/**
 * Puts a mesh into the world's nav mesh while it is active: the listener supplies the geometry
 * and its matrix in the object's space, the object's transform places it in the world, and a new
 * geometry or a moved matrix replaces the mesh (which makes the nav mesh bake again).
 */
public class ColliderNavMesh {
    private MeshReference reference;
    private NativeFloatBuffer vertices;
    private NativeIntBuffer triangles;
    private float[] matrix;
    private String lastError;

    public interface Listener {
        Vertex getVertex();

        float[] getMatrix();

        /**
         * A message when the mesh cannot be used right now, else null.
         */
        String getError();

        boolean isActive();
    }

    public void update(GameObject gameObject, Listener listener) {
        lastError = listener.getError();
        Vertex vertex = listener.isActive() && lastError == null ? listener.getVertex() : null;
        if (vertex == null || vertex.getVertices() == null || vertex.getTriangles() == null) {
            remove();
            return;
        }
        float[] local = listener.getMatrix();
        float[] m = gameObject.transform.getGlobalMatrix().clone();
        if (local != null) Matrix.multiplyMM(m, 0, gameObject.transform.getGlobalMatrix(), 0, local, 0);
        if (reference != null && vertex.getVertices() == vertices && vertex.getTriangles() == triangles && Arrays.equals(m, matrix)) {
            return;
        }
        remove();
        vertices = vertex.getVertices();
        triangles = vertex.getTriangles();
        matrix = m == null ? null : m.clone();
        reference = new MeshReference(this, vertices, new MatrixReference(matrix), triangles);
        Engine.worldNavMesh.addMesh(reference);
    }

    public void disabledUpdate(GameObject gameObject, Listener listener) {
        remove();
    }

    private void remove() {
        if (reference != null) {
            Engine.worldNavMesh.removeMesh(reference);
            reference = null;
        }
    }

    public boolean isOnNavMesh() {
        return reference != null;
    }

    public String getLastError() {
        return lastError;
    }
}
