/*
 * Builds a full-screen quad in native buffers and returns it in an FSQBuildResult. The buffers
 * hold four corners spanning -1..1 on x and y at z 0, one texture coordinate per corner, and two
 * index triples that split the quad into triangles.
 */
package com.valrerix.enginestable.Engines.Graphics.Utils;

import com.valrerix.enginestable.Engines.Native.Adapters.Point3Buffer;
import com.valrerix.enginestable.Engines.Native.Adapters.Vector2Buffer;
import com.valrerix.enginestable.Engines.Native.Adapters.Vector3Buffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeIntBuffer;

public class FSQUtil {

    public static FSQBuildResult constructFSQ() {
        // The capacity is counted in floats: 4 vertices times 3 components.
        NativeFloatBuffer vertexBacking = new NativeFloatBuffer(3 * 4);
        Vector3Buffer vertex = new Vector3Buffer(vertexBacking);
        vertex.position(0);

        // The corners go counter-clockwise from the bottom-left, and this order must match the UVs
        // and indices below.
        vertex.put(-1f, -1f, +0f);
        vertex.put(+1f, -1f, +0f);
        vertex.put(+1f, +1f, +0f);
        vertex.put(-1f, +1f, +0f);

        NativeFloatBuffer uvBacking = new NativeFloatBuffer(2 * 4);
        Vector2Buffer uv = new Vector2Buffer(uvBacking);
        uv.position(0);

        // UV i belongs to vertex i, so the texture's 0..1 range lands on the matching corners.
        uv.put(0f, 0f);
        uv.put(1f, 0f);
        uv.put(1f, 1f);
        uv.put(0f, 1f);

        // Two triangles of three int indices each share the diagonal from vertex 0 to vertex 2.
        NativeIntBuffer triangleBacking = new NativeIntBuffer(3 * 2);
        Point3Buffer triangle = new Point3Buffer(triangleBacking);
        triangle.position(0);

        triangle.put(0, 1, 2);
        triangle.put(0, 2, 3);

        return new FSQBuildResult(vertexBacking, uvBacking, triangleBacking);
    }

    /**
     * Holds only the three backing buffers; the typed wrappers used while filling are not kept.
     */
    public static class FSQBuildResult {
        NativeFloatBuffer vertices;
        NativeFloatBuffer uvs;
        NativeIntBuffer triangles;

        FSQBuildResult(NativeFloatBuffer vertices, NativeFloatBuffer uvs, NativeIntBuffer triangles) {
            this.vertices = vertices;
            this.uvs = uvs;

            this.triangles = triangles;
        }


        public NativeFloatBuffer getVertices() {
            return vertices;
        }

        public NativeFloatBuffer getUvs() {
            return uvs;
        }

        public NativeIntBuffer getTriangles() {
            return triangles;
        }
    }
}
