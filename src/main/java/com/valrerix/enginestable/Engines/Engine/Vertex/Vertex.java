/*
 * Holds a triangle mesh as flat native buffers: positions, normals, tangents, bitangents, colors,
 * weights and joints use three floats per vertex, UVs use two, and triangle indices use three ints
 * per triangle. Setters swap whole buffers and draw a new buffersGUID, while apply marks tangents
 * and bounds as stale so that a later update call rebuilds them. Ray tracing tests every indexed
 * triangle, either as stored or after multiplying it by a matrix, and returns the nearest hit or
 * the first hit in range. The class also merges, copies and destroys these buffers, and loads
 * meshes from .obj or .vertex paths through VertexManager and ObjController.
 */
package com.valrerix.enginestable.Engines.Engine.Vertex;

import JAVARuntime.Point3;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.Primitives.Triangle;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.Utils.VertexUtils;
import com.valrerix.enginestable.Engines.Engine.Laser.LaserHit;
import com.valrerix.enginestable.Engines.Engine.Laser.PerfTest;
import com.valrerix.enginestable.Engines.Engine.Laser.Ray;
import com.valrerix.enginestable.Engines.Engine.ObjController.ObjController;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;
import com.valrerix.enginestable.Engines.Engine.Vector.AABB;
import com.valrerix.enginestable.Engines.Engine.Vector.Matrix4;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Vertex.Data.VertexData;
import com.valrerix.enginestable.Engines.Engine.Vertex.Manager.VertexManager;
import com.valrerix.enginestable.Engines.Engine.Vertex.References.VertexLinker;
import com.valrerix.enginestable.Engines.Engine.Vertex.Utils.VertexLaserTriangle;
import com.valrerix.enginestable.Engines.Native.Adapters.Point3Buffer;
import com.valrerix.enginestable.Engines.Native.Adapters.Vector2Buffer;
import com.valrerix.enginestable.Engines.Native.Adapters.Vector3Buffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeIntBuffer;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.RandomF;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;

import java.io.Serializable;

/**
 * In this class we can organize all vertice, edit or add some value automatic
 */
public class Vertex extends VertexLinker implements Serializable {

    /**
     * Defaults to the text RT@ followed by the result of StringUtils.randomUUID(), evaluated once
     * for each new instance.
     */
    public String file = "RT@" + StringUtils.randomUUID();

    /**
     * ThreadLocal gives each thread its own Matrix4, so traceRay can reload it on every call
     * without allocating, and traces running on different threads do not overwrite each other's
     * matrix.
     */
    private static final ThreadLocal<Matrix4> matrix4fTL = new ThreadLocal<Matrix4>() {
        @Override
        protected Matrix4 initialValue() {
            return new Matrix4();
        }
    };

    /**
     * Per-thread scratch vectors for a triangle's three corners. The traceRay overloads overwrite
     * them for each triangle, so their contents are meaningful only inside a single call.
     */
    private static final ThreadLocal<Vector3> vertice1TL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };
    private static final ThreadLocal<Vector3> vertice2TL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };
    private static final ThreadLocal<Vector3> vertice3TL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };
    /**
     * Per-thread holder for the three indices of the triangle currently being tested by traceRay.
     */
    private static final ThreadLocal<Point3> triangleTL = new ThreadLocal<Point3>() {
        @Override
        protected Point3 initialValue() {
            return new Point3();
        }
    };
    private static final ThreadLocal<Vector3> normalTL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };
    /**
     * Per-thread scratch for the three corner UVs. They are read from uvsBuffer with the same
     * indices as the corner positions.
     */
    private static final ThreadLocal<Vector2> uv1TL = new ThreadLocal<Vector2>() {
        @Override
        protected Vector2 initialValue() {
            return new Vector2();
        }
    };
    private static final ThreadLocal<Vector2> uv2TL = new ThreadLocal<Vector2>() {
        @Override
        protected Vector2 initialValue() {
            return new Vector2();
        }
    };
    private static final ThreadLocal<Vector2> uv3TL = new ThreadLocal<Vector2>() {
        @Override
        protected Vector2 initialValue() {
            return new Vector2();
        }
    };
    private static final ThreadLocal<Triangle> triangle2TL = new ThreadLocal<Triangle>() {
        @Override
        protected Triangle initialValue() {
            return new Triangle();
        }
    };
    /**
     * Per-thread work vectors that traceRay hands to PerfTest.rayTriangleIntersect as scratch
     * space, so the intersection test allocates nothing per triangle.
     */
    private static final ThreadLocal<Vector3> perfTest1TL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };
    private static final ThreadLocal<Vector3> perfTest2TL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };
    private static final ThreadLocal<Vector3> perfTest3TL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };
    private static final ThreadLocal<Vector3> perfTest4TL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };
    private static final ThreadLocal<Vector3> perfTest5TL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };
    /**
     * Sixteen-float scratch array per thread. The Matrix4 overloads of traceRay fill it in
     * column-major order and pass it to the float[] overload.
     */
    private static final ThreadLocal<float[]> tempMatrixTL = new ThreadLocal<float[]>() {
        @Override
        protected float[] initialValue() {
            return new float[16];
        }
    };

    /**
     * Stored and returned exactly as given. No other method in this class reads it, and deepCopy
     * does not carry it over.
     */
    private float[] bindShapeMatrix;
    /**
     * Cached bounds. A null value, or a box whose six fields are all plus or minus 999999, makes
     * getBoundingBox compute a fresh box from verticesBuffer.
     */
    private AABB boundingBox;
    private float boundingSize;
    /**
     * Tells getBoundingSize whether boundingSize is current. recalculateBoundingBox and append
     * clear it, and getBoundingSize sets it after computing the radius.
     */
    public boolean boundingSizeCalculated;
    /**
     * Created lazily by toJAVARuntime and reused on every later call, so each Vertex hands out at
     * most one such wrapper.
     */
    JAVARuntime.Vertex run;
    /**
     * Triangle indices, three ints per triangle. Each int is a vertex number that indexes every
     * per-vertex buffer, for example index 4 selects floats 12 to 14 of verticesBuffer and floats
     * 8 to 9 of uvsBuffer.
     */
    private NativeIntBuffer trianglesBuffer;
    /**
     * Vertex positions packed as x, y, z. Vertex n occupies floats 3n to 3n+2, so the vertex count
     * is capacity divided by three.
     */
    private NativeFloatBuffer verticesBuffer = null;
    /**
     * Texture coordinates packed as u, v, two floats per vertex. Both traceRay and generateTBN
     * read it with the same indices as verticesBuffer.
     */
    private NativeFloatBuffer uvsBuffer = null;
    private NativeFloatBuffer normalsBuffer = null;
    private NativeFloatBuffer tangentsBuffer = null;
    private NativeFloatBuffer biTangents = null;
    private NativeFloatBuffer colorsBuffer = null;
    private NativeFloatBuffer jointsBuffer = null;
    private NativeFloatBuffer weightsBuffer = null;
    /**
     * Set by apply. update consumes these requests and clears each flag after doing its work, and
     * only does so while hasLink() is true.
     */
    public boolean pendingRegenTBN = false;
    public boolean pendingRecalculateBoundingBox = false;
    /**
     * Change stamps drawn at random from RandomF.intRange(0, 99999). Each invalidate call replaces
     * one with a number different from its previous value, so a holder of an earlier stamp can
     * detect a change by comparing.
     */
    private int valuesGUID = RandomF.intRange(0, 99999);
    private int buffersGUID = RandomF.intRange(0, 99999);

    // Scratch values reused by generateTBN
    private final Vector3 vertice0 = new Vector3();
    /**
     * These are instance fields, not thread-locals, so every generateTBN call on this same Vertex
     * writes into the same objects.
     */
    private final Vector3 normal0 = new Vector3();
    private final Vector2 uv0 = new Vector2();
    private final Vector3 vertice1 = new Vector3();
    private final Vector3 normal1 = new Vector3();
    private final Vector2 uv1 = new Vector2();
    private final Vector3 vertice2 = new Vector3();
    private final Vector3 normal2 = new Vector3();
    private final Vector2 uv2 = new Vector2();
    private final Point3 triangle = new Point3();
    private final Vector3 triNormal = new Vector3();
    private final Vector3 edge1 = new Vector3();
    private final Vector3 edge2 = new Vector3();
    private final Vector2 deltaUV1 = new Vector2();
    private final Vector2 deltaUV2 = new Vector2();
    private final Vector3 tangent = new Vector3();
    private final Vector3 bitangent = new Vector3();

    /**
     * Runs the deferred work requested by apply. Nothing happens while hasLink() returns false,
     * and the pending flags stay set until a later call finds a link.
     */
    public void update() {
        if (hasLink()) {
            // Tangents are rebuilt before the bounds. When generateTBN has to create normals, it
            // does not move any positions, so the bounds computed next are the same either way.
            if (pendingRegenTBN) {
                generateTBN();
                pendingRegenTBN = false;
            }

            if (pendingRecalculateBoundingBox) {
                // Clears the cached box and size, and the getBoundingBox call that follows
                // rebuilds the box immediately instead of waiting for the next reader.
                recalculateBoundingBox();
                getBoundingBox();
                pendingRecalculateBoundingBox = false;
            }
        }
    }

    /**
     * Marks both tangents and bounds for regeneration and draws new values and buffers stamps. The
     * heavy work is deferred until update runs.
     */
    public void apply() {
        pendingRegenTBN = true;
        pendingRecalculateBoundingBox = true;
        invalidateValuesGUID();
        invalidateBuffersGUID();
    }

    /**
     * Overwrites both pending flags rather than OR-ing them, so passing false can cancel a request
     * made by an earlier apply that update has not yet handled.
     */
    public void apply(boolean regenTBN, boolean recalculateBoundingBox) {
        this.pendingRegenTBN = regenTBN;
        this.pendingRecalculateBoundingBox = recalculateBoundingBox;
        invalidateValuesGUID();
        invalidateBuffersGUID();
    }

    /**
     * Draws candidates until one differs from the current stamp. For example, if the stamp is 4210
     * and the first draw is also 4210, the loop draws again.
     */
    public void invalidateValuesGUID() {
        int last = valuesGUID;
        int novo = RandomF.intRange(0, 99999);
        while (novo == last) {
            novo = RandomF.intRange(0, 99999);
        }

        this.valuesGUID = novo;
    }

    public void invalidateBuffersGUID() {
        int last = buffersGUID;
        int novo = RandomF.intRange(0, 99999);
        while (novo == last) {
            novo = RandomF.intRange(0, 99999);
        }

        this.buffersGUID = novo;
    }

    /**
     * Lets a caller compare against a stamp it saved earlier. Any difference means an apply or
     * invalidate call happened in between.
     */
    public int getValuesGUID() {
        return valuesGUID;
    }

    public int getBuffersGUID() {
        return buffersGUID;
    }

    public NativeIntBuffer getTriangles() {
        return trianglesBuffer;
    }

    public Point3Buffer getTrianglesPoint3Buffer() {
        // Wraps the current triangle buffer in a new Point3Buffer on each call. Passing a null
        // buffer hands null to the wrapper.
        return new Point3Buffer(trianglesBuffer);
    }

    /**
     * Replaces the buffer reference and draws a new buffers stamp. The cached bounds and the
     * tangents are left untouched until apply or recalculateBoundingBox is called.
     */
    public void setTriangles(NativeIntBuffer trianglesBuffer) {
        this.trianglesBuffer = trianglesBuffer;
        invalidateBuffersGUID();
    }

    public void setTriangles(Point3Buffer trianglesBuffer) {
        this.trianglesBuffer = trianglesBuffer.buffer;
        invalidateBuffersGUID();
    }

    public void appendTriangles(Point3Buffer trianglesBuffer) {
        appendTriangles(trianglesBuffer.buffer);
    }

    /**
     * Builds a new buffer holding the existing indices followed by the incoming ones, with no
     * index offset, unlike append(Vertex). The incoming indices must already refer to vertices in
     * this mesh, and this.trianglesBuffer must already be set.
     */
    public void appendTriangles(NativeIntBuffer trianglesBuffer) {
        NativeIntBuffer a = this.trianglesBuffer;
        NativeIntBuffer b = trianglesBuffer;

        // Example: existing capacity 6 and incoming capacity 3 give a buffer of 9, and incoming
        // element 0 lands at position 6.
        NativeIntBuffer c = new NativeIntBuffer(a.capacity() + b.capacity());
        int i = 0;
        int contA = a.capacity();

        for (i = 0; i < a.capacity(); i++) {
            c.set(i, a.get(i));
        }

        for (i = 0; i < b.capacity(); i++) {
            c.set(i + contA, b.get(i));
        }

        this.trianglesBuffer = c;
    }

    /**
     * Integer division drops any trailing incomplete triple, for example a capacity of 7 counts as
     * 2 triangles. A missing buffer counts as 0.
     */
    public int getTrianglesCount() {
        if (trianglesBuffer == null) return 0;

        return trianglesBuffer.capacity() / 3;
    }

    /**
     * Copies the three indices of triangle i into the caller's Point3, so the caller can reuse one
     * object across a loop.
     */
    public com.valrerix.enginestable.Engines.Engine.Vector.Point3 getTriangleAt(int i, com.valrerix.enginestable.Engines.Engine.Vector.Point3 result) {
        result.x = trianglesBuffer.get((i * 3) + 0);
        result.y = trianglesBuffer.get((i * 3) + 1);
        result.z = trianglesBuffer.get((i * 3) + 2);
        return result;
    }

    public int getTriangleV0IAt(int i) {
        return trianglesBuffer.get((i * 3) + 0);
    }

    public int getTriangleV1IAt(int i) {
        return trianglesBuffer.get((i * 3) + 1);
    }

    public int getTriangleV2IAt(int i) {
        return trianglesBuffer.get((i * 3) + 2);
    }

    /**
     * These no-result overloads allocate a new Vector3 on each call. In hot loops, the overloads
     * that take a result object avoid that allocation.
     */
    public Vector3 getTriangleV0At(int i) {
        return getTriangleV0At(i, new Vector3());
    }

    /**
     * Resolves the triangle's first index, then reads that vertex's position. Example: i = 2 reads
     * trianglesBuffer[6], and if that value is 5, the position comes from verticesBuffer[15..17].
     */
    public Vector3 getTriangleV0At(int i, Vector3 result) {
        int id = trianglesBuffer.get((i * 3) + 0);
        result.setX(verticesBuffer.get((id * 3) + 0));
        result.setY(verticesBuffer.get((id * 3) + 1));
        result.setZ(verticesBuffer.get((id * 3) + 2));
        return result;
    }

    public Vector3 getTriangleV1At(int i) {
        return getTriangleV1At(i, new Vector3());
    }

    public Vector3 getTriangleV1At(int i, Vector3 result) {
        int id = trianglesBuffer.get((i * 3) + 1);
        result.setX(verticesBuffer.get((id * 3) + 0));
        result.setY(verticesBuffer.get((id * 3) + 1));
        result.setZ(verticesBuffer.get((id * 3) + 2));
        return result;
    }

    public Vector3 getTriangleV2At(int i) {
        return getTriangleV2At(i, new Vector3());
    }

    public Vector3 getTriangleV2At(int i, Vector3 result) {
        int id = trianglesBuffer.get((i * 3) + 2);
        result.setX(verticesBuffer.get((id * 3) + 0));
        result.setY(verticesBuffer.get((id * 3) + 1));
        result.setZ(verticesBuffer.get((id * 3) + 2));
        return result;
    }

    public NativeFloatBuffer getVertices() {
        return verticesBuffer;
    }

    public Vector3Buffer getVerticesVector3Buffer() {
        return new Vector3Buffer(verticesBuffer);
    }

    /**
     * Swaps in the given buffer object and draws a new buffers stamp. The other attribute buffers
     * are not resized to match.
     */
    public void setVertices(NativeFloatBuffer verticesBuffer) {
        this.verticesBuffer = verticesBuffer;
        invalidateBuffersGUID();
    }

    public void setVertices(Vector3Buffer verticesBuffer) {
        this.verticesBuffer = verticesBuffer.getBuffer();
        invalidateBuffersGUID();
    }

    public int getVerticesCount() {
        if (verticesBuffer == null) return 0;

        return verticesBuffer.capacity() / 3;
    }

    public Vector3 getVerticeAt(int i) {
        return getVerticeAt(i, new Vector3());
    }

    /**
     * Reads vertex i straight from the packed layout, for example i = 3 reads floats 9, 10 and 11,
     * and returns the caller's object.
     */
    public Vector3 getVerticeAt(int i, Vector3 result) {
        result.setX(verticesBuffer.get((i * 3) + 0));
        result.setY(verticesBuffer.get((i * 3) + 1));
        result.setZ(verticesBuffer.get((i * 3) + 2));
        return result;
    }

    /**
     * Writes in place. The buffer object and both stamps stay the same, so callers that track
     * changes through the stamps need apply or an invalidate call afterwards.
     */
    public void setVerticeAt(int i, Vector3 result) {
        verticesBuffer.set((i * 3) + 0, result.x);
        verticesBuffer.set((i * 3) + 1, result.y);
        verticesBuffer.set((i * 3) + 2, result.z);
    }

    public void setVerticeAt(int i, float x, float y, float z) {
        verticesBuffer.set((i * 3) + 0, x);
        verticesBuffer.set((i * 3) + 1, y);
        verticesBuffer.set((i * 3) + 2, z);
    }

    public void appendVertices(Vector3Buffer verticesBuffer){
        appendVertices(verticesBuffer.getBuffer());
    }

    /**
     * Replaces the position buffer with the result of concat. This requires an existing buffer and
     * leaves the triangle indices as they are.
     */
    public void appendVertices(NativeFloatBuffer verticesBuffer){
        this.verticesBuffer = this.verticesBuffer.concat(verticesBuffer);
    }

    public NativeFloatBuffer getUVs() {
        return uvsBuffer;
    }

    public Vector2Buffer getUVsVector2Buffer() {
        return new Vector2Buffer(uvsBuffer);
    }

    public void setUVs(NativeFloatBuffer uvsBuffer) {
        this.uvsBuffer = uvsBuffer;
        invalidateBuffersGUID();
    }

    public void setUVs(Vector2Buffer uvsBuffer) {
        this.uvsBuffer = uvsBuffer.buffer;
        invalidateBuffersGUID();
    }

    public Vector2 getUVAt(int i) {
        return getUVAt(i, new Vector2());
    }

    /**
     * Two floats per vertex, so UV i comes from floats 2i and 2i+1, for example i = 5 reads floats
     * 10 and 11.
     */
    public Vector2 getUVAt(int i, Vector2 result) {
        result.setX(uvsBuffer.get((i * 2) + 0));
        result.setY(uvsBuffer.get((i * 2) + 1));
        return result;
    }

    public void setUVAt(int i, Vector2 value) {
        uvsBuffer.set((i * 2) + 0, value.x);
        uvsBuffer.set((i * 2) + 1, value.y);
    }

    public void setUVAt(int i, float x, float y) {
        uvsBuffer.set((i * 2) + 0, x);
        uvsBuffer.set((i * 2) + 1, y);
    }

    public NativeFloatBuffer getNormals() {
        return normalsBuffer;
    }

    public Vector3Buffer getNormalsVector3Buffer() {
        return new Vector3Buffer(normalsBuffer);
    }

    public void setNormals(NativeFloatBuffer normalsBuffer) {
        this.normalsBuffer = normalsBuffer;
        invalidateBuffersGUID();
    }

    public void setNormals(Vector3Buffer normalsBuffer) {
        this.normalsBuffer = normalsBuffer.getBuffer();
        invalidateBuffersGUID();
    }

    public Vector3 getNormalAt(int i) {
        return getNormalAt(i, new Vector3());
    }

    public Vector3 getNormalAt(int i, Vector3 result) {
        result.setX(normalsBuffer.get((i * 3) + 0));
        result.setY(normalsBuffer.get((i * 3) + 1));
        result.setZ(normalsBuffer.get((i * 3) + 2));
        return result;
    }

    public void setNormalAt(int i, Vector3 value) {
        normalsBuffer.set((i * 3) + 0, value.x);
        normalsBuffer.set((i * 3) + 1, value.y);
        normalsBuffer.set((i * 3) + 2, value.z);
    }

    public void setNormalAt(int i, float x, float y, float z) {
        normalsBuffer.set((i * 3) + 0, x);
        normalsBuffer.set((i * 3) + 1, y);
        normalsBuffer.set((i * 3) + 2, z);
    }

    public void appendNormals(Vector3Buffer normalsBuffer){
        this.appendNormals(normalsBuffer.getBuffer());
    }

    public void appendNormals(NativeFloatBuffer normalsBuffer){
        this.normalsBuffer = this.normalsBuffer.concat(normalsBuffer);
    }

    public NativeFloatBuffer getTangents() {
        return tangentsBuffer;
    }

    public Vector3Buffer getTangentsVector3Buffer() {
        return new Vector3Buffer(tangentsBuffer);
    }

    public void setTangents(NativeFloatBuffer tangentsBuffer) {
        this.tangentsBuffer = tangentsBuffer;
        invalidateBuffersGUID();
    }

    public void setTangents(Vector3Buffer tangentsBuffer) {
        this.tangentsBuffer = tangentsBuffer.getBuffer();
        invalidateBuffersGUID();
    }

    public Vector3 getTangentAt(int i) {
        return getTangentAt(i, new Vector3());
    }

    public Vector3 getTangentAt(int i, Vector3 result) {
        result.setX(tangentsBuffer.get((i * 3) + 0));
        result.setY(tangentsBuffer.get((i * 3) + 1));
        result.setZ(tangentsBuffer.get((i * 3) + 2));
        return result;
    }

    public void setTangentAt(int i, Vector3 value) {
        tangentsBuffer.set((i * 3) + 0, value.x);
        tangentsBuffer.set((i * 3) + 1, value.y);
        tangentsBuffer.set((i * 3) + 2, value.z);
    }

    public void setTangentAt(int i, float x, float y, float z) {
        tangentsBuffer.set((i * 3) + 0, x);
        tangentsBuffer.set((i * 3) + 1, y);
        tangentsBuffer.set((i * 3) + 2, z);
    }

    public NativeFloatBuffer getBiTangents() {
        return biTangents;
    }

    public Vector3Buffer getBiTangentsVector3Buffer() {
        return new Vector3Buffer(biTangents);
    }

    public void setBiTangents(NativeFloatBuffer biTangents) {
        this.biTangents = biTangents;
        invalidateBuffersGUID();
    }

    public void setBiTangents(Vector3Buffer biTangents) {
        this.biTangents = biTangents.getBuffer();
        invalidateBuffersGUID();
    }

    public Vector3 getBiTangentAt(int i) {
        return getBiTangentAt(i, new Vector3());
    }

    public Vector3 getBiTangentAt(int i, Vector3 result) {
        result.setX(biTangents.get((i * 3) + 0));
        result.setY(biTangents.get((i * 3) + 1));
        result.setZ(biTangents.get((i * 3) + 2));
        return result;
    }

    public void setBiTangentAt(int i, Vector3 value) {
        biTangents.set((i * 3) + 0, value.x);
        biTangents.set((i * 3) + 1, value.y);
        biTangents.set((i * 3) + 2, value.z);
    }

    public void setBiTangentAt(int i, float x, float y, float z) {
        biTangents.set((i * 3) + 0, x);
        biTangents.set((i * 3) + 1, y);
        biTangents.set((i * 3) + 2, z);
    }

    public NativeFloatBuffer getColors() {
        return colorsBuffer;
    }

    public Vector3Buffer getColorsVector3Buffer() {
        return new Vector3Buffer(colorsBuffer);
    }

    public void setColors(NativeFloatBuffer colorsBuffer) {
        this.colorsBuffer = colorsBuffer;
        invalidateBuffersGUID();
    }

    public void setColors(Vector3Buffer colorsBuffer) {
        this.colorsBuffer = colorsBuffer.getBuffer();
        invalidateBuffersGUID();
    }

    public Vector3 getColorAt(int i) {
        return getColorAt(i, new Vector3());
    }

    public Vector3 getColorAt(int i, Vector3 result) {
        result.setX(colorsBuffer.get((i * 3) + 0));
        result.setY(colorsBuffer.get((i * 3) + 1));
        result.setZ(colorsBuffer.get((i * 3) + 2));
        return result;
    }

    public void setColorAt(int i, Vector3 value) {
        colorsBuffer.set((i * 3) + 0, value.x);
        colorsBuffer.set((i * 3) + 1, value.y);
        colorsBuffer.set((i * 3) + 2, value.z);
    }

    public void setColorAt(int i, float x, float y, float z) {
        colorsBuffer.set((i * 3) + 0, x);
        colorsBuffer.set((i * 3) + 1, y);
        colorsBuffer.set((i * 3) + 2, z);
    }

    public boolean hasColors() {
        // True only when the color buffer holds at least as many floats as the position buffer,
        // which means three color floats for every vertex.
        return colorsBuffer != null && colorsBuffer.capacity() >= verticesBuffer.capacity();
    }

    public NativeFloatBuffer getWeights() {
        return weightsBuffer;
    }

    public Vector3Buffer getWeightsVector3Buffer() {
        return new Vector3Buffer(weightsBuffer);
    }

    public void setWeights(NativeFloatBuffer colorsBuffer) {
        this.weightsBuffer = colorsBuffer;
        invalidateBuffersGUID();
    }

    public void setWeights(Vector3Buffer colorsBuffer) {
        this.weightsBuffer = colorsBuffer.getBuffer();
        invalidateBuffersGUID();
    }

    public Vector3 getWeightsAt(int i) {
        return getWeightsAt(i, new Vector3());
    }

    public Vector3 getWeightsAt(int i, Vector3 result) {
        result.setX(weightsBuffer.get((i * 3) + 0));
        result.setY(weightsBuffer.get((i * 3) + 1));
        result.setZ(weightsBuffer.get((i * 3) + 2));
        return result;
    }

    public void setWeightsAt(int i, Vector3 value) {
        weightsBuffer.set((i * 3) + 0, value.x);
        weightsBuffer.set((i * 3) + 1, value.y);
        weightsBuffer.set((i * 3) + 2, value.z);
    }

    public void setWeightsAt(int i, float x, float y, float z) {
        weightsBuffer.set((i * 3) + 0, x);
        weightsBuffer.set((i * 3) + 1, y);
        weightsBuffer.set((i * 3) + 2, z);
    }

    public NativeFloatBuffer getJoints() {
        return jointsBuffer;
    }

    public Vector3Buffer getJointsVector3Buffer() {
        return new Vector3Buffer(jointsBuffer);
    }

    public void setJoints(NativeFloatBuffer jointsBuffer) {
        this.jointsBuffer = jointsBuffer;
        invalidateBuffersGUID();
    }

    public void setJoints(Vector3Buffer jointsBuffer) {
        this.jointsBuffer = jointsBuffer.getBuffer();
        invalidateBuffersGUID();
    }

    public Vector3 getJointsAt(int i) {
        return getJointsAt(i, new Vector3());
    }

    public Vector3 getJointsAt(int i, Vector3 result) {
        result.setX(jointsBuffer.get((i * 3) + 0));
        result.setY(jointsBuffer.get((i * 3) + 1));
        result.setZ(jointsBuffer.get((i * 3) + 2));
        return result;
    }

    /**
     * Reads a single joint component for vertex i without filling a Vector3.
     */
    public float getJoints1At(int i) {
        return jointsBuffer.get((i * 3) + 0);
    }

    public float getJoints2At(int i) {
        return jointsBuffer.get((i * 3) + 1);
    }

    public float getJoints3At(int i) {
        return jointsBuffer.get((i * 3) + 2);
    }

    public void setJointsAt(int i, Vector3 value) {
        jointsBuffer.set((i * 3) + 0, value.x);
        jointsBuffer.set((i * 3) + 1, value.y);
        jointsBuffer.set((i * 3) + 2, value.z);
    }

    /**
     * The int joint values are widened to float when stored, because the joints live in a
     * NativeFloatBuffer.
     */
    public void setJointsAt(int i, int j1, int j2, int j3) {
        jointsBuffer.set((i * 3) + 0, j1);
        jointsBuffer.set((i * 3) + 1, j2);
        jointsBuffer.set((i * 3) + 2, j3);
    }

    /**
     * Counts whole UV pairs, so capacity 7 gives 3. A missing buffer counts as 0.
     */
    public int getUVsCount() {
        if (uvsBuffer == null) return 0;
        return (uvsBuffer.capacity() / 2);
    }

    public int getNormalsCount() {
        if (normalsBuffer == null) return 0;
        return (normalsBuffer.capacity() / 3);
    }

    /**
     * Return AABB, Vertex Boundings
     *
     * Calculate if boundings is invalid
     *
     * @return AABB Vertex Boundings
     */
    public AABB getBoundingBox() {
        // Treats a box whose six fields are each exactly 999999 or -999999 as not computed and
        // discards it, so the block below recomputes it.
        if (boundingBox != null && ((boundingBox.x == 999999 || boundingBox.x == -999999) && (boundingBox.y == 999999 || boundingBox.y == -999999) && (boundingBox.z == 999999 || boundingBox.z == -999999) && (boundingBox.xn == 999999 || boundingBox.xn == -999999) && (boundingBox.yn == 999999 || boundingBox.yn == -999999) && (boundingBox.zn == 999999 || boundingBox.zn == -999999))) {
            boundingBox = null;
        }

        // Computes the box lazily and caches it, so later calls return the same AABB object until
        // recalculateBoundingBox clears it.
        if (boundingBox == null) {
            boundingBox = new AABB();

            try {
                // When no positions exist, the newly constructed AABB is cached and returned as
                // is, without calculateBoundingBox.
                if (verticesBuffer != null) {
                    VertexUtils.calculateBoundingBox(verticesBuffer, boundingBox);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return boundingBox;
    }

    public void setBoundingBox(AABB boundingBox) {
        this.boundingBox = boundingBox;
    }

    /**
     * Returns the cached radius. Only the first call after the flag is cleared computes it, from
     * getBoundingBox().getRadius().
     */
    public float getBoundingSize() {

        try {
            if (!boundingSizeCalculated) {
                getBoundingBox();
                // The getBoundingBox call on the line above has already cached the box, so this
                // second call just returns the same object.
                boundingSize = getBoundingBox().getRadius();
                boundingSizeCalculated = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return boundingSize;
    }

    /**
     * Sets the value without setting boundingSizeCalculated. While that flag is false, the next
     * getBoundingSize recomputes the radius and overwrites this value.
     */
    public void setBoundingSize(float boundingSize) {
        this.boundingSize = boundingSize;
    }

    /**
     * Check if Vertex has Boundings Calculated
     *
     * @return Vertex has Boundings Calculated
     */
    public boolean isBoundingReady() {
        // False while apply has requested a recalculation that update has not handled, even if an
        // older box is still cached.
        return boundingBox != null && !pendingRecalculateBoundingBox;
    }

    /**
     * Recalculate Vertice Boundings
     */
    public void recalculateBoundingBox() {
        // Only clears the caches. The real computation happens on the next getBoundingBox or
        // getBoundingSize call.
        boundingBox = null;
        boundingSizeCalculated = false;
    }

    /**
     * Uses the transform's global matrix, so the mesh is tested in world space against a
     * world-space ray.
     */
    public LaserHit traceRay(Transform transform, Ray ray, JAVARuntime.Vertex.RayMode rayMode) {
        return traceRay(transform.getMatrixPack().getGlobalMatrix(), ray, rayMode);
    }

    public LaserHit traceRay(Transform transform, Ray ray, JAVARuntime.Vertex.RayMode rayMode, boolean depth) {
        return traceRay(transform.getMatrixPack().getGlobalMatrix(), ray, rayMode, depth);
    }

    public LaserHit traceRay(Matrix4 transform, Ray ray, JAVARuntime.Vertex.RayMode rayMode) {
        // Converts the matrix into the thread's 16-float array, which the float[] overload then
        // loads back into the thread's Matrix4.
        float[] tM = tempMatrixTL.get();
        transform.fillColumnMajorFloatArray(tM);
        return traceRay(tM, ray, rayMode, true);
    }

    public LaserHit traceRay(Matrix4 transform, Ray ray, JAVARuntime.Vertex.RayMode rayMode, boolean depth) {
        float[] tM = tempMatrixTL.get();
        transform.fillColumnMajorFloatArray(tM);
        return traceRay(tM, ray, rayMode, depth);
    }

    public LaserHit traceRay(float[] transform, Ray ray, JAVARuntime.Vertex.RayMode rayMode) {
        return traceRay(transform, ray, rayMode, true);
    }

    /**
     * Transforms each indexed triangle by the given column-major matrix and tests it against the
     * ray. It keeps the closest accepted hit, or returns early in FirstHit mode, and returns null
     * when nothing is hit in range.
     */
    public LaserHit traceRay(float[] transform, Ray ray, JAVARuntime.Vertex.RayMode rayMode, boolean depth) {
        // Per-thread scratch instances, reused across calls
        Matrix4 tM = matrix4fTL.get();

        Vector3 V0 = vertice1TL.get();
        Vector3 V1 = vertice2TL.get();
        Vector3 V2 = vertice3TL.get();

        Point3 tri = triangleTL.get();

        Vector3 normal = normalTL.get();

        Vector2 uv1 = uv1TL.get();
        Vector2 uv2 = uv2TL.get();
        Vector2 uv3 = uv3TL.get();

        Vector3 perf1 = perfTest1TL.get();
        Vector3 perf2 = perfTest2TL.get();
        Vector3 perf3 = perfTest3TL.get();
        Vector3 perf4 = perfTest4TL.get();

        NativeFloatBuffer vertices = getVertices();
        NativeFloatBuffer uvs = getUVs();
        NativeIntBuffer triangles = getTriangles();

        // Loads the array once, before the loop, and every triangle is then transformed by that
        // same matrix.
        tM.setCollumMajor(transform);

        VertexLaserTriangle laserTriangle = null;

        // Steps one triangle per pass. Each pass reloads the corners from the buffers, so
        // multiplying V0 to V2 in place never changes the stored mesh.
        for (int i = 0; i < triangles.capacity(); i += 3) {
            tri.setX(triangles.get(i + 0));
            tri.setY(triangles.get(i + 1));
            tri.setZ(triangles.get(i + 2));

            int i0 = tri.getX();
            int i1 = tri.getY();
            int i2 = tri.getZ();

            V0.x = vertices.get((i0 * 3) + 0);
            V0.y = vertices.get((i0 * 3) + 1);
            V0.z = vertices.get((i0 * 3) + 2);

            V1.x = vertices.get((i1 * 3) + 0);
            V1.y = vertices.get((i1 * 3) + 1);
            V1.z = vertices.get((i1 * 3) + 2);

            V2.x = vertices.get((i2 * 3) + 0);
            V2.y = vertices.get((i2 * 3) + 1);
            V2.z = vertices.get((i2 * 3) + 2);

            // UVs are read with the same indices as the positions, so uvsBuffer must be set and
            // must cover every index the triangles use.
            uv1.x = uvs.get((i0 * 2) + 0);
            uv1.y = uvs.get((i0 * 2) + 1);

            uv2.x = uvs.get((i1 * 2) + 0);
            uv2.y = uvs.get((i1 * 2) + 1);

            uv3.x = uvs.get((i2 * 2) + 0);
            uv3.y = uvs.get((i2 * 2) + 1);

            // Multiplica a matriz nos vértices locais
            tM.multQuick(V0, V0);
            tM.multQuick(V1, V1);
            tM.multQuick(V2, V2);

            // Calcula a normal do triângulo globalmente
            Vector3.triangleNormal(V0, V1, V2, normal);

            // With depth on, triangles whose computed normal has a positive dot product with the
            // ray direction are skipped, so only faces whose normal points back toward the ray's
            // origin are tested.
            if (depth && ray.rayDirection.dir.dot(normal) > 0) {
                continue;
            }

            float distance = PerfTest.rayTriangleIntersect(ray, V0, V1, V2, perf1, perf2, perf3, perf4);

            // Written as a negated comparison so that a NaN distance is rejected as well as a
            // negative one.
            if (!(distance >= 0)) {
                continue;
            }

            // The first accepted hit allocates the result holder. From then on, values are copied
            // into that same object.
            if (laserTriangle == null) {
                laserTriangle = new VertexLaserTriangle();
                laserTriangle.v0.set(V0);
                laserTriangle.v1.set(V1);
                laserTriangle.v2.set(V2);

                laserTriangle.uv0.set(uv1);
                laserTriangle.uv1.set(uv2);
                laserTriangle.uv2.set(uv3);

                laserTriangle.normal.set(normal);
                laserTriangle.normal.normalizeLocal();

                laserTriangle.distance = distance;
            } else {
                // Uses <= so that, when two triangles are at equal distance, the one later in
                // index order replaces the earlier one.
                if (distance <= laserTriangle.distance) {
                    laserTriangle.v0.set(V0);
                    laserTriangle.v1.set(V1);
                    laserTriangle.v2.set(V2);

                    laserTriangle.uv0.set(uv1);
                    laserTriangle.uv1.set(uv2);
                    laserTriangle.uv2.set(uv3);

                    laserTriangle.normal.set(normal);
                    laserTriangle.normal.normalizeLocal();

                    laserTriangle.distance = distance;
                }
            }

            // Returns the closest hit found so far as soon as it lies within ray.distance. A
            // ray.distance of zero or less means no limit, so in that case the first accepted
            // triangle ends the search.
            if (rayMode == JAVARuntime.Vertex.RayMode.FirstHit) {
                if (!(ray.distance > 0) || laserTriangle.distance < ray.distance) {
                    // The hit point is origin plus the normalized direction times distance. For
                    // example, origin (0,0,0), direction (0,0,2) and distance 3 give (0,0,3).
                    Vector3 hit = ray.rayDirection.dir.normalize().mul(laserTriangle.distance);
                    hit.addLocal(ray.rayDirection.origin);
                    LaserHit laserHit = new LaserHit(hit, ray.rayDirection.dir.clone(), laserTriangle.normal, null, null, laserTriangle.distance, laserTriangle.distance);
                    // The texture coordinate at the hit comes from PerfTest.calculateUV, using the
                    // winning triangle's corners, the hit point and the corner UVs. The corner UVs
                    // are also attached as clones.
                    laserHit.uvCoord = PerfTest.calculateUV(laserTriangle.v0, laserTriangle.v1, laserTriangle.v2, hit, laserTriangle.uv0, laserTriangle.uv1, laserTriangle.uv2);
                    laserHit.uv0 = laserTriangle.uv0.clone();
                    laserHit.uv1 = laserTriangle.uv1.clone();
                    laserHit.uv2 = laserTriangle.uv2.clone();
                    return laserHit;
                }
            }
        }

        // After a full scan, which is the closest-hit mode or a FirstHit search whose hits were
        // all out of range, the best hit is returned only if it lies within a positive
        // ray.distance.
        if (laserTriangle != null) {
            if (ray.distance > 0 && laserTriangle.distance > ray.distance) {
                return null;
            }

            Vector3 hit = ray.rayDirection.dir.normalize().mul(laserTriangle.distance);
            hit.addLocal(ray.rayDirection.origin);
            LaserHit laserHit = new LaserHit(hit, ray.rayDirection.dir.clone(), laserTriangle.normal, null, null, laserTriangle.distance, laserTriangle.distance);
            laserHit.uvCoord = PerfTest.calculateUV(laserTriangle.v0, laserTriangle.v1, laserTriangle.v2, hit, laserTriangle.uv0, laserTriangle.uv1, laserTriangle.uv2);
            laserHit.uv0 = laserTriangle.uv0.clone();
            laserHit.uv1 = laserTriangle.uv1.clone();
            laserHit.uv2 = laserTriangle.uv2.clone();
            return laserHit;
        }

        return null;
    }

    public LaserHit traceRay(Ray ray, JAVARuntime.Vertex.RayMode rayMode) {
        return traceRay(ray, rayMode, true);
    }

    /**
     * Traces without any transform, so the ray must be expressed in the mesh's own local space. It
     * supplies the thread's scratch vectors to the full overload.
     */
    public LaserHit traceRay(Ray ray, JAVARuntime.Vertex.RayMode rayMode, boolean depth) {
        Vector3 V0 = vertice1TL.get();
        Vector3 V1 = vertice2TL.get();
        Vector3 V2 = vertice3TL.get();

        Vector3 normal = normalTL.get();

        Vector3 perf1 = perfTest1TL.get();
        Vector3 perf2 = perfTest2TL.get();
        Vector3 perf3 = perfTest3TL.get();
        Vector3 perf4 = perfTest4TL.get();

        return traceRay(ray, rayMode, depth, V0, V1, V2, normal, perf1, perf2, perf3, perf4);
    }

    /**
     * Same search as the matrix overload, but on the stored positions. tV0 to tV2, tNormal and pv1
     * to pv4 are caller-owned scratch objects that this call overwrites.
     */
    public LaserHit traceRay(Ray ray, JAVARuntime.Vertex.RayMode rayMode, boolean depth, Vector3 tV0, Vector3 tV1, Vector3 tV2, Vector3 tNormal, Vector3 pv1, Vector3 pv2, Vector3 pv3, Vector3 pv4) {
        Point3 tri = triangleTL.get();

        Vector2 uv1 = uv1TL.get();
        Vector2 uv2 = uv2TL.get();
        Vector2 uv3 = uv3TL.get();

        NativeFloatBuffer vertices = getVertices();
        NativeFloatBuffer uvs = getUVs();
        NativeIntBuffer triangles = getTriangles();

        VertexLaserTriangle laserTriangle = null;

        for (int i = 0; i < triangles.capacity(); i += 3) {

            tri.setX(triangles.get(i + 0));
            tri.setY(triangles.get(i + 1));
            tri.setZ(triangles.get(i + 2));

            int i0 = tri.getX();
            int i1 = tri.getY();
            int i2 = tri.getZ();

            tV0.x = vertices.get((i0 * 3) + 0);
            tV0.y = vertices.get((i0 * 3) + 1);
            tV0.z = vertices.get((i0 * 3) + 2);

            tV1.x = vertices.get((i1 * 3) + 0);
            tV1.y = vertices.get((i1 * 3) + 1);
            tV1.z = vertices.get((i1 * 3) + 2);

            tV2.x = vertices.get((i2 * 3) + 0);
            tV2.y = vertices.get((i2 * 3) + 1);
            tV2.z = vertices.get((i2 * 3) + 2);

            uv1.x = uvs.get((i0 * 2) + 0);
            uv1.y = uvs.get((i0 * 2) + 1);

            uv2.x = uvs.get((i1 * 2) + 0);
            uv2.y = uvs.get((i1 * 2) + 1);

            uv3.x = uvs.get((i2 * 2) + 0);
            uv3.y = uvs.get((i2 * 2) + 1);

            // The normal is computed from the untransformed corners, so the depth test and the
            // stored hit normal are in local space.
            Vector3.triangleNormal(tV0, tV1, tV2, tNormal);

            if (depth && ray.rayDirection.dir.dot(tNormal) > 0) {
                continue;
            }

            float distance = PerfTest.rayTriangleIntersect(ray, tV0, tV1, tV2, pv1, pv2, pv3, pv4);

            if (!(distance >= 0)) {
                continue;
            }

            if (laserTriangle == null) {
                laserTriangle = new VertexLaserTriangle();
                laserTriangle.v0.set(tV0);
                laserTriangle.v1.set(tV1);
                laserTriangle.v2.set(tV2);

                laserTriangle.uv0.set(uv1);
                laserTriangle.uv1.set(uv2);
                laserTriangle.uv2.set(uv3);

                laserTriangle.normal.set(tNormal);
                laserTriangle.normal.normalizeLocal();

                laserTriangle.distance = distance;
            } else {
                if (distance <= laserTriangle.distance) {
                    laserTriangle.v0.set(tV0);
                    laserTriangle.v1.set(tV1);
                    laserTriangle.v2.set(tV2);

                    laserTriangle.uv0.set(uv1);
                    laserTriangle.uv1.set(uv2);
                    laserTriangle.uv2.set(uv3);

                    laserTriangle.normal.set(tNormal);
                    laserTriangle.normal.normalizeLocal();

                    laserTriangle.distance = distance;
                }
            }

            if (rayMode == JAVARuntime.Vertex.RayMode.FirstHit) {
                if (!(ray.distance > 0) || laserTriangle.distance < ray.distance) {
                    Vector3 hit = ray.rayDirection.dir.normalize().mul(laserTriangle.distance);
                    hit.addLocal(ray.rayDirection.origin);
                    LaserHit laserHit = new LaserHit(hit, ray.rayDirection.dir.clone(), laserTriangle.normal, null, null, laserTriangle.distance, laserTriangle.distance);
                    laserHit.uvCoord = PerfTest.calculateUV(laserTriangle.v0, laserTriangle.v1, laserTriangle.v2, hit, laserTriangle.uv0, laserTriangle.uv1, laserTriangle.uv2);
                    laserHit.uv0 = laserTriangle.uv0.clone();
                    laserHit.uv1 = laserTriangle.uv1.clone();
                    laserHit.uv2 = laserTriangle.uv2.clone();
                    return laserHit;
                }
            }
        }

        if (laserTriangle != null) {
            if (ray.distance > 0 && laserTriangle.distance > ray.distance) {
                return null;
            }

            Vector3 hit = ray.rayDirection.dir.normalize().mul(laserTriangle.distance);
            hit.addLocal(ray.rayDirection.origin);
            LaserHit laserHit = new LaserHit(hit, ray.rayDirection.dir.clone(), laserTriangle.normal, null, null, laserTriangle.distance, laserTriangle.distance);
            laserHit.uvCoord = PerfTest.calculateUV(laserTriangle.v0, laserTriangle.v1, laserTriangle.v2, hit, laserTriangle.uv0, laserTriangle.uv1, laserTriangle.uv2);
            laserHit.uv0 = laserTriangle.uv0.clone();
            laserHit.uv1 = laserTriangle.uv1.clone();
            laserHit.uv2 = laserTriangle.uv2.clone();
            return laserHit;
        }

        return null;
    }

    /**
     * Regen Tangents (TBN)
     */
    public void generateTBN() {
        try {
            NativeIntBuffer triangles = trianglesBuffer;
            NativeFloatBuffer vertices = verticesBuffer;
            NativeFloatBuffer uvs = uvsBuffer;

            // Each missing input prints a message and returns before anything is allocated.
            if (triangles == null) {
                System.out.println("Cant generate TBN without Indices.");
                return;
            }

            if (vertices == null) {
                System.out.println("Cant generate TBN without Vertices Buffers");
                return;
            }

            if (uvs == null) {
                System.out.println("Cant generate TBN without UV Buffers");
                return;
            }

            int uvsCount = uvs.capacity() / 2;
            int verticesCount = vertices.capacity() / 3;

            // Tangent and bitangent buffers are recreated at position-buffer size whenever they
            // are absent or sized differently, which discards their previous contents.
            if (tangentsBuffer == null || tangentsBuffer.capacity() != verticesBuffer.capacity()) {
                this.tangentsBuffer = new NativeFloatBuffer(verticesBuffer.capacity());
            }

            if (biTangents == null || biTangents.capacity() != verticesBuffer.capacity()) {
                this.biTangents = new NativeFloatBuffer(verticesBuffer.capacity());
            }

            boolean generateNormals = false;
            // Normals are created flat, one face normal per triangle, only when they are missing
            // or sized differently. Otherwise the existing normals are read and kept.
            if (normalsBuffer == null || normalsBuffer.capacity() != verticesBuffer.capacity()) {
                normalsBuffer = new NativeFloatBuffer(verticesBuffer.capacity());
                generateNormals = true;
            }

            NativeFloatBuffer normals = normalsBuffer;

            // This check runs after the allocations above, so returning here still leaves the
            // tangent, bitangent and normal buffers resized, and the normals zeroed if they were
            // new.
            if (uvsCount < verticesCount) {
                System.out.println("Cant generate TBN because UV or Normals Buffers has less elements than Vertices Buffer.");
                return;
            }

            // Shared vertices take the tangent, bitangent and any generated normal from the last
            // triangle that references them. Values are overwritten, not averaged.
            for (int i = 0; i < triangles.capacity(); i += 3) {
                triangle.setX(triangles.get(i));
                triangle.setY(triangles.get(i + 1));
                triangle.setZ(triangles.get(i + 2));

                vertice0.x = vertices.get(triangle.getX() * 3);
                vertice0.y = vertices.get(triangle.getX() * 3 + 1);
                vertice0.z = vertices.get(triangle.getX() * 3 + 2);

                vertice1.x = vertices.get(triangle.getY() * 3);
                vertice1.y = vertices.get(triangle.getY() * 3 + 1);
                vertice1.z = vertices.get(triangle.getY() * 3 + 2);

                vertice2.x = vertices.get(triangle.getZ() * 3);
                vertice2.y = vertices.get(triangle.getZ() * 3 + 1);
                vertice2.z = vertices.get(triangle.getZ() * 3 + 2);

                uv0.x = uvs.get(triangle.getX() * 2);
                uv0.y = uvs.get(triangle.getX() * 2 + 1);

                uv1.x = uvs.get(triangle.getY() * 2);
                uv1.y = uvs.get(triangle.getY() * 2 + 1);

                uv2.x = uvs.get(triangle.getZ() * 2);
                uv2.y = uvs.get(triangle.getZ() * 2 + 1);

                if (generateNormals) {
                    // Every corner of the triangle receives the same face normal. Each one is
                    // passed to normals.set at that vertex's base offset.
                    Vector3.triangleNormal(vertice0, vertice1, vertice2, triNormal);
                    normal0.set(triNormal);
                    normal1.set(triNormal);
                    normal2.set(triNormal);

                    normals.set(triangle.getX() * 3, normal0);
                    normals.set(triangle.getY() * 3, normal1);
                    normals.set(triangle.getZ() * 3, normal2);
                } else {
                    // Use the existing vertex normals for the bitangents
                    normal0.set(normals.get(triangle.getX() * 3), normals.get(triangle.getX() * 3 + 1), normals.get(triangle.getX() * 3 + 2));
                    normal1.set(normals.get(triangle.getY() * 3), normals.get(triangle.getY() * 3 + 1), normals.get(triangle.getY() * 3 + 2));
                    normal2.set(normals.get(triangle.getZ() * 3), normals.get(triangle.getZ() * 3 + 1), normals.get(triangle.getZ() * 3 + 2));
                }

                // ===== DELTAS =====
                edge1.set(vertice1.x - vertice0.x, vertice1.y - vertice0.y, vertice1.z - vertice0.z);
                edge2.set(vertice2.x - vertice0.x, vertice2.y - vertice0.y, vertice2.z - vertice0.z);

                deltaUV1.set(uv1.x - uv0.x, uv1.y - uv0.y);
                deltaUV2.set(uv2.x - uv0.x, uv2.y - uv0.y);

                // ===== TANGENT (APENAS UMA VEZ POR TRIÂNGULO) =====
                float f = 1.0f / (deltaUV1.x * deltaUV2.y - deltaUV1.y * deltaUV2.x);

                // Continuing that example, with corners (0,0,0), (1,0,0) and (0,1,0), edge1 is
                // (1,0,0) and edge2 is (0,1,0), so the tangent comes out as (1,0,0).
                tangent.set(
                        f * (edge1.x * deltaUV2.y - edge2.x * deltaUV1.y),
                        f * (edge1.y * deltaUV2.y - edge2.y * deltaUV1.y),
                        f * (edge1.z * deltaUV2.y - edge2.z * deltaUV1.y)
                );

                // ===== V0 =====
                tangentsBuffer.set(triangle.getX() * 3, tangent.x);
                tangentsBuffer.set(triangle.getX() * 3 + 1, tangent.y);
                tangentsBuffer.set(triangle.getX() * 3 + 2, tangent.z);

                // Each corner's bitangent is the cross product of that corner's normal with the
                // triangle tangent. With normal (0,0,1) and tangent (1,0,0), it is (0,1,0).
                bitangent.set(Vector3.crossProduct(normal0, tangent));
                biTangents.set(triangle.getX() * 3, bitangent.x);
                biTangents.set(triangle.getX() * 3 + 1, bitangent.y);
                biTangents.set(triangle.getX() * 3 + 2, bitangent.z);

                // ===== V1 =====
                tangentsBuffer.set(triangle.getY() * 3, tangent.x);
                tangentsBuffer.set(triangle.getY() * 3 + 1, tangent.y);
                tangentsBuffer.set(triangle.getY() * 3 + 2, tangent.z);

                bitangent.set(Vector3.crossProduct(normal1, tangent));
                biTangents.set(triangle.getY() * 3, bitangent.x);
                biTangents.set(triangle.getY() * 3 + 1, bitangent.y);
                biTangents.set(triangle.getY() * 3 + 2, bitangent.z);

                // ===== V2 =====
                tangentsBuffer.set(triangle.getZ() * 3, tangent.x);
                tangentsBuffer.set(triangle.getZ() * 3 + 1, tangent.y);
                tangentsBuffer.set(triangle.getZ() * 3 + 2, tangent.z);

                bitangent.set(Vector3.crossProduct(normal2, tangent));
                biTangents.set(triangle.getZ() * 3, bitangent.x);
                biTangents.set(triangle.getZ() * 3 + 1, bitangent.y);
                biTangents.set(triangle.getZ() * 3 + 2, bitangent.z);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    public float[] getBindShapeMatrix() {
        return bindShapeMatrix;
    }

    public void setBindShapeMatrix(float[] bindShapeMatrix) {
        this.bindShapeMatrix = bindShapeMatrix;
    }

    /**
     * Merge / Append Vertex data (Offset Triangles Indices)
     *
     * @param vertex Vertex Source
     */
    public void append(Vertex vertex) {
        // Appends another mesh. The source's indices are shifted by this mesh's vertex count so
        // they still point at the source's own vertices once those sit after this mesh's vertices.
        if (vertex.verticesBuffer != null) {
            if (this.verticesBuffer == null) {
                this.verticesBuffer = new NativeFloatBuffer();
            }

            // Example: this mesh has 4 vertices (capacity 12), so an incoming triangle 0,1,2 is
            // stored as 4,5,6.
            int offset = this.verticesBuffer.capacity() / 3;
            this.verticesBuffer = this.verticesBuffer.concat(vertex.verticesBuffer);

            if (vertex.trianglesBuffer != null) {
                if (this.trianglesBuffer == null) {
                    this.trianglesBuffer = new NativeIntBuffer();
                }

                int oi = this.trianglesBuffer.capacity();
                NativeIntBuffer newTrianglesBuffer = new NativeIntBuffer(this.trianglesBuffer.capacity() + vertex.trianglesBuffer.capacity());

                // The existing indices are written first, starting at position 0, and the shifted
                // incoming indices fill the slots from oi onward.
                newTrianglesBuffer.position(0);
                newTrianglesBuffer.put(this.trianglesBuffer);

                for (int i = 0; i < vertex.trianglesBuffer.capacity(); i++) {
                    newTrianglesBuffer.set(i + oi, vertex.trianglesBuffer.get(i) + offset);
                }

                this.trianglesBuffer = newTrianglesBuffer;
            }
        }

        // Each remaining attribute buffer is concatenated on its own. An attribute missing on one
        // side leaves that buffer shorter than the positions.
        if (vertex.normalsBuffer != null) {
            if (this.normalsBuffer == null) {
                this.normalsBuffer = new NativeFloatBuffer();
            }

            this.normalsBuffer = this.normalsBuffer.concat(vertex.normalsBuffer);
        }

        if (vertex.uvsBuffer != null) {
            if (this.uvsBuffer == null) {
                this.uvsBuffer = new NativeFloatBuffer();
            }

            this.uvsBuffer = this.uvsBuffer.concat(vertex.uvsBuffer);
        }

        if (vertex.weightsBuffer != null) {
            if (this.weightsBuffer == null) {
                this.weightsBuffer = new NativeFloatBuffer();
            }

            this.weightsBuffer = this.weightsBuffer.concat(vertex.weightsBuffer);
        }

        if (vertex.jointsBuffer != null) {
            if (this.jointsBuffer == null) {
                this.jointsBuffer = new NativeFloatBuffer();
            }

            this.jointsBuffer = this.jointsBuffer.concat(vertex.jointsBuffer);
        }

        if (vertex.colorsBuffer != null) {
            if (this.colorsBuffer == null) {
                this.colorsBuffer = new NativeFloatBuffer();
            }

            this.colorsBuffer = this.colorsBuffer.concat(vertex.colorsBuffer);
        }

        // Only the cached size is reset here. The cached box stays in place until
        // recalculateBoundingBox or apply with update triggers a rebuild.
        boundingSizeCalculated = false;
    }

    public VertexData toVertexData() {
        return new VertexData(this);
    }

    public String toJson() {
        return new VertexData(this).toJson();
    }

    @Override
    public void deepDestroy() {
        // Releases each native buffer and nulls the reference. Any surfaceCopy that shares these
        // buffer objects then holds destroyed buffers.
        super.deepDestroy();

        if (verticesBuffer != null) verticesBuffer.destroy();
        verticesBuffer = null;
        if (normalsBuffer != null) normalsBuffer.destroy();
        normalsBuffer = null;
        if (trianglesBuffer != null) trianglesBuffer.destroy();
        trianglesBuffer = null;
        if (uvsBuffer != null) uvsBuffer.destroy();
        uvsBuffer = null;
        if (tangentsBuffer != null) tangentsBuffer.destroy();
        tangentsBuffer = null;
        if (biTangents != null) biTangents.destroy();
        biTangents = null;
        if (colorsBuffer != null) colorsBuffer.destroy();
        colorsBuffer = null;
        if (weightsBuffer != null) weightsBuffer.destroy();
        weightsBuffer = null;
        if (jointsBuffer != null) jointsBuffer.destroy();
        jointsBuffer = null;
    }

    public JAVARuntime.Vertex toJAVARuntime() {
        // Creates the runtime wrapper on first use and returns that same object afterwards.
        if (this.run == null) {
            this.run = new JAVARuntime.Vertex(this);
        }
        return this.run;
    }

    /**
     * Clones each non-null attribute buffer into a new Vertex. Only the nine attribute buffers are
     * carried over, and the copy starts with its own random stamps and empty bounds.
     */
    public Vertex deepCopy() {
        Vertex vertex = new Vertex();

        if (verticesBuffer != null) vertex.setVertices(verticesBuffer.clone());
        if (normalsBuffer != null) vertex.setNormals(normalsBuffer.clone());
        if (trianglesBuffer != null) vertex.setTriangles(trianglesBuffer.clone());
        if (uvsBuffer != null) vertex.setUVs(uvsBuffer.clone());
        if (tangentsBuffer != null) vertex.setTangents(tangentsBuffer.clone());
        if (biTangents != null) vertex.setBiTangents(biTangents.clone());
        if (colorsBuffer != null) vertex.setColors(colorsBuffer.clone());
        if (weightsBuffer != null) vertex.setWeights(weightsBuffer.clone());
        if (jointsBuffer != null) vertex.setJoints(jointsBuffer.clone());

        return vertex;
    }

    /**
     * The new Vertex points at the same buffer objects. In-place writes such as setVerticeAt are
     * seen by both, while a setter on either one replaces only that object's reference.
     */
    public Vertex surfaceCopy() {
        Vertex vertex = new Vertex();

        vertex.setVertices((verticesBuffer));
        vertex.setNormals((normalsBuffer));
        vertex.setTriangles((trianglesBuffer));
        vertex.setUVs((uvsBuffer));
        vertex.setTangents((tangentsBuffer));
        vertex.setBiTangents((biTangents));
        vertex.setColors((colorsBuffer));
        vertex.setWeights((weightsBuffer));
        vertex.setJoints((jointsBuffer));

        return vertex;
    }

    /**
     * true picks deepCopy, which clones the buffers, and false picks surfaceCopy, which shares
     * them.
     */
    public Vertex copy(boolean deepOrSurface) {
        if (deepOrSurface) return deepCopy();
        else return surfaceCopy();
    }

    public static Vertex loadPrimitive(Primitive primitive) {
        String path = "";

        switch (primitive) {
            case CUBE:
                path = "@@ASSET@@Engine/Primitives/Models/cube.obj";
                break;
            case SPHERE:
                path = "@@ASSET@@Engine/Primitives/Models/sphere.obj";
                break;
            case SPHERE_LOWPOLY:
                path = "@@ASSET@@Engine/Primitives/Models/sphere_lp.obj";
                break;
            case CONE:
                path = "@@ASSET@@Engine/Primitives/Models/cone.obj";
                break;
            case CYLINDER:
                path = "@@ASSET@@Engine/Primitives/Models/cylinder.obj";
                break;
            case CIRCLE:
                path = "@@ASSET@@Engine/Primitives/Models/circle.obj";
                break;
            case TORUS:
                path = "@@ASSET@@Engine/Primitives/Models/torus.obj";
                break;
            case SQUARE:
                path = "@@ASSET@@Engine/Primitives/Models/square.obj";
                break;
            case SQUARE90:
                path = "@@ASSET@@Engine/Primitives/Models/square90.obj";
                break;
            case CAPSULE:
                path = "@@ASSET@@Engine/Primitives/Models/capsule.obj";
                break;
            case HALF_CAPSULE:
                path = "@@ASSET@@Engine/Primitives/Models/half_capsule.obj";
                break;
            case CUBEMAP:
                path = "@@ASSET@@Engine/Primitives/Models/Cubemap.obj";
                break;
            case PANORAMA:
                path = "@@ASSET@@Engine/Primitives/Models/panorama_skybox.obj";
                break;
        }

        // The path is routed by loadFile, and .obj files go through the VertexManager cache before
        // being imported.
        return loadFile(path);
    }

    public static Vertex loadFile(String path) {
        boolean asset = false;

        if (path.startsWith("@@ASSET@@")) {
            asset = true;
            // replace removes every occurrence of the marker, not only the leading one, and the
            // remaining path is what the importers receive.
            path = path.replace("@@ASSET@@", "");
        }

        if (path.endsWith(".obj")) {
            // The lookup key puts the marker back, so a cached mesh is found under its full
            // original path. For example, @@ASSET@@Engine/Primitives/Models/cube.obj is both the
            // key and the input.
            Vertex vertex = VertexManager.findVertex(asset ? "@@ASSET@@" + path : path);
            if (vertex != null) return vertex;

            return ObjController.importObj(path, asset);
        } else if (path.endsWith(".vertex")) {
            try {
                // .vertex files skip the cache lookup and are imported on every call. Running out
                // of memory while importing is printed and turned into a null result.
                return VertexManager.importVertex(path, asset, false, null);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return null;
            }
        }

        // Paths ending in neither .obj nor .vertex produce null.
        return null;
    }

    public enum Primitive {
        CUBE,
        SPHERE,
        SPHERE_LOWPOLY,
        CONE,
        CYLINDER,
        CIRCLE,
        TORUS,
        SQUARE,
        SQUARE90,
        CAPSULE,
        HALF_CAPSULE,
        CUBEMAP,
        PANORAMA
    }
}
