/*
 * Keeps a mesh as flat arrays indexed by vertex number, where vertex i owns positions, normals,
 * joints and weights at 3i..3i+2 and uvs at 2i..2i+1. Data comes in from a Vertex through
 * VertexConverter or through setters an importer calls. It can be changed in place by setMatrix
 * and scale, merged by append, and sent out by toVertex. The bounds are refilled only by
 * regenerateBounding, which the Vertex constructor and append call. After setMatrix, scale or a
 * setter the bounds stay stale until it runs again.
 */
package com.valrerix.enginestable.Engines.Engine.Vertex.Data;

import com.google.gson.Gson;
import com.valrerix.enginestable.Engines.Engine.Vertex.Utils.VertexConverter;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;

/**
 * Plain arrays of a mesh as importers build it (3 floats a position/normal, 2 a uv, 3 indices a
 * triangle), turned into a Vertex by toVertex().
 */
public class VertexData {
    /**
     * length / 3 is the vertex count that append uses to size every other channel.
     */
    private float[] VERTICES_ARRAY;
    private float[] NORMALS_ARRAY;
    private float[] TEX_COORD_ARRAY;
    private int[] INDICES_ARRAY;
    private float[] jointsArray;
    private float[] weightsArray;
    private float[] bindShapeMatrix;
    /**
     * Fixed three-element x,y,z arrays: the getters hand out these same arrays, which
     * regenerateBounding refills in place.
     */
    private final float[] boundingMin = new float[3];
    private final float[] boundingMax = new float[3];

    public VertexData() {
    }

    /**
     * The no-argument constructor leaves every array null and the bounds at zero; this one fills
     * both from the Vertex.
     */
    public VertexData(Vertex vertex) {
        VERTICES_ARRAY = VertexConverter.getVerticesArray(vertex);
        NORMALS_ARRAY = VertexConverter.getNormalsArray(vertex);
        TEX_COORD_ARRAY = VertexConverter.getUVsArray(vertex);
        INDICES_ARRAY = VertexConverter.getIndicesArray(vertex);
        jointsArray = VertexConverter.getJointsArray(vertex);
        weightsArray = VertexConverter.getWeightsArray(vertex);
        bindShapeMatrix = vertex.getBindShapeMatrix();
        regenerateBounding();
    }

    public float[] getVERTICES_ARRAY() {
        return VERTICES_ARRAY;
    }

    /**
     * Like the other setters, keeps the caller's array by reference and leaves the bounds
     * unchanged.
     */
    public void setVERTICES_ARRAY(float[] vertices) {
        this.VERTICES_ARRAY = vertices;
    }

    public float[] getNORMALS_ARRAY() {
        return NORMALS_ARRAY;
    }

    public void setNORMALS_ARRAY(float[] normals) {
        this.NORMALS_ARRAY = normals;
    }

    public float[] getTEX_COORD_ARRAY() {
        return TEX_COORD_ARRAY;
    }

    public void setTEX_COORD_ARRAY(float[] uvs) {
        this.TEX_COORD_ARRAY = uvs;
    }

    public int[] getINDICES_ARRAY() {
        return INDICES_ARRAY;
    }

    public void setIndices(int[] indices) {
        this.INDICES_ARRAY = indices;
    }

    public void setJointsArray(float[] joints) {
        this.jointsArray = joints;
    }

    public void setWeightsArray(float[] weights) {
        this.weightsArray = weights;
    }

    public void setBindShapeMatrix(float[] bindShapeMatrix) {
        this.bindShapeMatrix = bindShapeMatrix;
    }

    public float[] getBoundingMin() {
        return boundingMin;
    }

    public float[] getBoundingMax() {
        return boundingMax;
    }

    /**
     * Face normals summed per vertex and normalized; replaces the normals array.
     */
    public void generateNormals() {
        // VertexConverter reads this object's positions and indices, so set both before calling.
        VertexConverter.generateNormals(this);
    }

    /**
     * Transforms the positions by the column-major matrix m and the normals by its rotation part.
     */
    public void setMatrix(float[] m) {
        // m is 16 floats, column-major, with the translation in m[12..14]; the identity with
        // m[12]=5 moves (1,2,3) to (6,2,3) and leaves normals unchanged.
        if (m == null) return;
        if (VERTICES_ARRAY != null) {
            // The i + 2 < length test stops at the last whole triple, so a trailing partial triple
            // is skipped rather than read past the end.
            for (int i = 0; i + 2 < VERTICES_ARRAY.length; i += 3) {
                float x = VERTICES_ARRAY[i], y = VERTICES_ARRAY[i + 1], z = VERTICES_ARRAY[i + 2];
                VERTICES_ARRAY[i] = m[0] * x + m[4] * y + m[8] * z + m[12];
                VERTICES_ARRAY[i + 1] = m[1] * x + m[5] * y + m[9] * z + m[13];
                VERTICES_ARRAY[i + 2] = m[2] * x + m[6] * y + m[10] * z + m[14];
            }
        }
        if (NORMALS_ARRAY != null) {
            for (int i = 0; i + 2 < NORMALS_ARRAY.length; i += 3) {
                float x = NORMALS_ARRAY[i], y = NORMALS_ARRAY[i + 1], z = NORMALS_ARRAY[i + 2];
                // Translation is left out because normals are directions. The result is
                // renormalized because m may scale: uniform scale 2 turns (0,1,0) into (0,2,0) and
                // back into (0,1,0).
                float nx = m[0] * x + m[4] * y + m[8] * z;
                float ny = m[1] * x + m[5] * y + m[9] * z;
                float nz = m[2] * x + m[6] * y + m[10] * z;
                float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
                // A zero-length normal stays zero instead of becoming NaN.
                if (length > 0) {
                    nx /= length;
                    ny /= length;
                    nz /= length;
                }
                NORMALS_ARRAY[i] = nx;
                NORMALS_ARRAY[i + 1] = ny;
                NORMALS_ARRAY[i + 2] = nz;
            }
        }
    }

    /**
     * Multiplies every position by scale.
     */
    public void scale(float scale) {
        // Scales every float, a trailing partial triple included; normals and bounds are not
        // touched.
        if (VERTICES_ARRAY == null) return;
        for (int i = 0; i < VERTICES_ARRAY.length; i++) {
            VERTICES_ARRAY[i] *= scale;
        }
    }

    /**
     * Recomputes the axis-aligned bounds of the positions (zero when there are none).
     */
    public void regenerateBounding() {
        for (int a = 0; a < 3; a++) {
            // Cleared first so that null or fewer than three positions leave bounds of (0,0,0)
            // instead of earlier values.
            boundingMin[a] = 0;
            boundingMax[a] = 0;
        }
        if (VERTICES_ARRAY == null || VERTICES_ARRAY.length < 3) return;
        for (int a = 0; a < 3; a++) {
            // Seeded from the first vertex, not from 0, so (1,2,3),(4,0,5) give min (1,0,3) and
            // max (4,2,5).
            boundingMin[a] = VERTICES_ARRAY[a];
            boundingMax[a] = VERTICES_ARRAY[a];
        }
        for (int i = 0; i + 2 < VERTICES_ARRAY.length; i += 3) {
            for (int a = 0; a < 3; a++) {
                boundingMin[a] = Math.min(boundingMin[a], VERTICES_ARRAY[i + a]);
                boundingMax[a] = Math.max(boundingMax[a], VERTICES_ARRAY[i + a]);
            }
        }
    }

    /**
     * Adds other's mesh after this one; its indices are moved past this one's vertices, and an
     * array that only one side has is padded with zeros for the other.
     */
    public void append(VertexData other) {
        // Vertex counts come from the positions alone; every other channel is cut or padded to
        // match them.
        int count = VERTICES_ARRAY == null ? 0 : VERTICES_ARRAY.length / 3;
        int otherCount = other.VERTICES_ARRAY == null ? 0 : other.VERTICES_ARRAY.length / 3;
        // If this mesh has 2 vertices and no normals while other has 1 with normals, the merged
        // normals hold 9 floats, the first 6 of them zero.
        VERTICES_ARRAY = concat(VERTICES_ARRAY, count, other.VERTICES_ARRAY, otherCount, 3);
        NORMALS_ARRAY = concat(NORMALS_ARRAY, count, other.NORMALS_ARRAY, otherCount, 3);
        TEX_COORD_ARRAY = concat(TEX_COORD_ARRAY, count, other.TEX_COORD_ARRAY, otherCount, 2);
        jointsArray = concat(jointsArray, count, other.jointsArray, otherCount, 3);
        weightsArray = concat(weightsArray, count, other.weightsArray, otherCount, 3);

        int[] a = INDICES_ARRAY == null ? new int[0] : INDICES_ARRAY;
        int[] b = other.INDICES_ARRAY == null ? new int[0] : other.INDICES_ARRAY;
        int[] indices = new int[a.length + b.length];
        System.arraycopy(a, 0, indices, 0, a.length);
        for (int i = 0; i < b.length; i++) {
            // Each index of other is shifted by this mesh's vertex count, so with 4 vertices here
            // other's triangle (0,1,2) becomes (4,5,6).
            indices[a.length + i] = b[i] + count;
        }
        INDICES_ARRAY = indices;
        if (bindShapeMatrix == null) bindShapeMatrix = other.bindShapeMatrix;
        regenerateBounding();
    }

    private static float[] concat(float[] a, int countA, float[] b, int countB, int size) {
        // A channel neither side has stays null instead of becoming an all-zero array.
        if (a == null && b == null) return null;
        float[] result = new float[(countA + countB) * size];
        // Math.min copies at most count*size floats, so a channel longer than its vertex count is
        // cut, and a shorter one leaves zeros at its end.
        if (a != null) System.arraycopy(a, 0, result, 0, Math.min(a.length, countA * size));
        if (b != null) System.arraycopy(b, 0, result, countA * size, Math.min(b.length, countB * size));
        return result;
    }

    public Vertex toVertex() {
        Vertex vertex = new Vertex();
        VertexConverter.setVerticesFromArray(VERTICES_ARRAY, vertex);
        VertexConverter.setTrianglesFromArray(INDICES_ARRAY, vertex);
        VertexConverter.setNormalsFromArray(NORMALS_ARRAY, vertex);
        VertexConverter.setUVsFromArray(TEX_COORD_ARRAY, vertex);
        VertexConverter.setJointsFromArray(jointsArray, vertex);
        VertexConverter.setWeightsFromArray(weightsArray, vertex);
        vertex.setBindShapeMatrix(bindShapeMatrix);
        // apply() runs only after every channel and the bind matrix are set on the new Vertex.
        vertex.apply();
        return vertex;
    }

    public String toJson() {
        // A plain Gson writes all fields under their Java names, such as VERTICES_ARRAY, and by
        // default leaves out null arrays.
        return new Gson().toJson(this);
    }
}
