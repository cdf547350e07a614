/*
 * Builds one world-space triangle mesh for Recast from parallel lists of native vertex buffers,
 * index buffers and model matrices, and records its bounds as it copies. The constructor does all
 * the work in two passes: the first adds up vertex and index counts to size the flat arrays, and
 * the second copies and transforms each mesh and shifts its indices. The getters only hand back
 * what the constructor built, and no convex volumes are ever offered.
 */
package org.recast4j.recast.geom;

import com.valrerix.enginestable.Engines.Engine.NavMesh.MatrixReference;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeIntBuffer;

import org.recast4j.recast.ConvexVolume;

import java.util.Collections;
import java.util.List;

/**
 * Recast input made of the nav mesh colliders' native buffers: entry i of each list is one mesh
 * (xyz vertices, triangle indices and its 4x4 column-major model matrix). All meshes are moved to
 * world space and joined into a single triangle mesh.
 */
public class NativeBufferSingleTrimeshInputGeomProvider implements InputGeomProvider {
    /**
     * The bounds start at the opposite infinities so the first vertex replaces them; with no
     * vertices at all, min stays at +infinity and max at -infinity.
     */
    private final float[] bmin = {Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY};
    private final float[] bmax = {Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY};
    private final List<TriMesh> meshes;

    /**
     * The loops run over vertices.size() and read indices and matrizes at the same position, so
     * both must have at least that many entries.
     */
    public NativeBufferSingleTrimeshInputGeomProvider(List<NativeFloatBuffer> vertices, List<NativeIntBuffer> indices, List<MatrixReference> matrizes) {
        int vertexCount = 0;
        int indexCount = 0;
        for (int i = 0; i < vertices.size(); i++) {
            // Integer division drops a partial vertex: a 10-float buffer counts 3 vertices, and
            // the copy loop below skips the same trailing float.
            vertexCount += vertices.get(i).capacity() / 3;
            indexCount += indices.get(i).capacity();
        }
        float[] verts = new float[vertexCount * 3];
        int[] faces = new int[indexCount];
        int v = 0;
        int f = 0;
        for (int i = 0; i < vertices.size(); i++) {
            NativeFloatBuffer buffer = vertices.get(i);
            // A null matrix entry keeps that mesh's vertices as given.
            float[] m = matrizes.get(i) == null ? null : matrizes.get(i).matrix;
            // Vertices already written shift this mesh's indices: if the first mesh had 8
            // vertices, index 0 of the second becomes 8.
            int base = v / 3;
            for (int p = 0; p + 2 < buffer.capacity(); p += 3) {
                float x = buffer.get(p), y = buffer.get(p + 1), z = buffer.get(p + 2);
                if (m != null) {
                    // The column-major matrix is applied with w = 1 and no divide; for example,
                    // identity with m[12] = 5 moves x = 1 to 6.
                    float tx = m[0] * x + m[4] * y + m[8] * z + m[12];
                    float ty = m[1] * x + m[5] * y + m[9] * z + m[13];
                    float tz = m[2] * x + m[6] * y + m[10] * z + m[14];
                    x = tx;
                    y = ty;
                    z = tz;
                }
                verts[v++] = x;
                verts[v++] = y;
                verts[v++] = z;
                // The bounds are taken from the transformed positions, so they are in world space.
                bmin[0] = Math.min(bmin[0], x);
                bmin[1] = Math.min(bmin[1], y);
                bmin[2] = Math.min(bmin[2], z);
                bmax[0] = Math.max(bmax[0], x);
                bmax[1] = Math.max(bmax[1], y);
                bmax[2] = Math.max(bmax[2], z);
            }
            NativeIntBuffer triangles = indices.get(i);
            for (int t = 0; t < triangles.capacity(); t++) {
                faces[f++] = base + triangles.get(t);
            }
        }
        meshes = Collections.singletonList(new TriMesh(verts, faces));
    }

    @Override
    public float[] getMeshBoundsMin() {
        // Every call returns the same array the constructor filled.
        return bmin;
    }

    @Override
    public float[] getMeshBoundsMax() {
        return bmax;
    }

    @Override
    public Iterable<TriMesh> meshes() {
        return meshes;
    }

    @Override
    public Iterable<ConvexVolume> convexVolumes() {
        return Collections.<ConvexVolume>emptyList();
    }
}
