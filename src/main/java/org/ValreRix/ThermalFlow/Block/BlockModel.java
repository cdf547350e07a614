/*
 * Builds one shared unit-square mesh cut into a 3x3 grid of quads, nine quads of four vertices and
 * two triangles each, with UVs equal to each vertex's x and y. The static block fills the three
 * shared buffers once, and newVertex puts deepClone and copy results of them into a new Vertex.
 * scale and scaleWithoutBorder then move the inner grid lines of such a vertex buffer to a w by h
 * size, like a nine-slice panel, while the UVs keep their thirds. Quad q owns vertices 4q to 4q+3,
 * which scale relies on to find each coordinate.
 */
package org.ValreRix.ThermalFlow.Block;

import JAVARuntime.Point3;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Native.Adapters.Point3Buffer;
import com.valrerix.enginestable.Engines.Native.Adapters.Vector2Buffer;
import com.valrerix.enginestable.Engines.Native.Adapters.Vector3Buffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;
import com.valrerix.enginestable.Engines.Native.BufferUtils;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

public class BlockModel {
    /**
     * 36 vertices: nine quads of four each (16 * 2 + 4 = 36).
     */
    private static final int TOTAL_VERTICES = 16 * 2 + 4;
    /**
     * 18 triangles: two per quad, for nine quads.
     */
    private static final int TOTAL_TRIANGLES = 6 * 3;

    /**
     * Shared by every caller of the getters; scale expects buffers with this layout of three
     * floats per vertex, x at offset 0 and y at offset 1.
     */
    private static final Vector3Buffer vertices = BufferUtils.createVector3Buffer(TOTAL_VERTICES);
    /**
     * One UV per vertex, in the same order as vertices.
     */
    private static final Vector2Buffer uvs = BufferUtils.createVector2Buffer(TOTAL_VERTICES);
    /**
     * Vertex index triples, two per quad.
     */
    private static final Point3Buffer triangles = BufferUtils.createPoint3Buffer(TOTAL_TRIANGLES);

    static {
        // Start all three buffers at their beginning; each put below advances them together, so
        // quad order in the buffers matches the call order.
        vertices.position(0);
        uvs.position(0);
        triangles.position(0);

        Vector2 auxV2 = new Vector2();
        Vector3 normal = new Vector3(0, 0, -1);
        Vector2 temp = new Vector2();
        Point3 auxP3 = new Point3();

        Vector2 position = new Vector2();
        // Running index of the next quad's first vertex: 0, 4, 8, up to 32.
        int firstVertex = 0;

        // Quads are laid row by row with x varying fastest, so quad index = row * 3 + column:
        // quads 0 to 2 sit at y = 0, 3 to 5 at y = step and 6 to 8 at y = 2 * step; scale depends
        // on this order.
        position.set(0);
        firstVertex = constructAQuad(auxV2, normal, temp, auxP3, position, firstVertex);

        position.set(getStep(), 0);
        firstVertex = constructAQuad(auxV2, normal, temp, auxP3, position, firstVertex);

        position.set(getStep() * 2, 0);
        firstVertex = constructAQuad(auxV2, normal, temp, auxP3, position, firstVertex);

        position.set(0, getStep());
        firstVertex = constructAQuad(auxV2, normal, temp, auxP3, position, firstVertex);

        position.set(getStep(), getStep());
        firstVertex = constructAQuad(auxV2, normal, temp, auxP3, position, firstVertex);

        position.set(getStep() * 2, getStep());
        firstVertex = constructAQuad(auxV2, normal, temp, auxP3, position, firstVertex);

        position.set(0, getStep() * 2);
        firstVertex = constructAQuad(auxV2, normal, temp, auxP3, position, firstVertex);


        position.set(getStep(), getStep() * 2);
        firstVertex = constructAQuad(auxV2, normal, temp, auxP3, position, firstVertex);

        position.set(getStep() * 2, getStep() * 2);
        // The index returned for the last quad (36) is not needed.
        constructAQuad(auxV2, normal, temp, auxP3, position, firstVertex);
    }

    /**
     * Appends one step-sized quad at position. firstVertex is the index of the quad's first
     * vertex, and the return value is that index plus 4, ready for the next quad.
     * Vertex order is (0,0), (step,0), (0,step), (step,step) relative to position.
     */
    private static int constructAQuad(Vector2 temp, Vector3 normal, Vector2 temp2, Point3 auxP3, Vector2 position, int firstVertex) {
        int initialVertex = firstVertex;
        // Each corner is offset from position, and its UV takes the same x and y, so the UVs span
        // 0..1 across the whole grid.
        temp.set(0);
        temp.addLocal(position);
        vertices.put(temp);
        temp2.set(temp);
        uvs.put(temp2);

        temp.set(getStep(), 0);
        temp.addLocal(position);
        vertices.put(temp);
        temp2.set(temp);
        uvs.put(temp2);

        temp.set(0, getStep());
        temp.addLocal(position);
        vertices.put(temp);
        temp2.set(temp);
        uvs.put(temp2);

        temp.set(getStep(), getStep());
        temp.addLocal(position);
        vertices.put(temp);
        temp2.set(temp);
        uvs.put(temp2);

        // The quad is covered by triangles (0,1,2) and (1,3,2) shifted by its first vertex; for
        // example the third quad, first vertex 8, gets (8,9,10) and (9,11,10).
        auxP3.set(0, 1, 2);
        auxP3.sumLocal(initialVertex);
        triangles.put(auxP3);

        auxP3.set(1, 3, 2);
        auxP3.sumLocal(initialVertex);
        triangles.put(auxP3);

        initialVertex += 4;
        return initialVertex;
    }

    public static Vector3Buffer getVertices() {
        return vertices;
    }

    public static Vector2Buffer getUvs() {
        return uvs;
    }

    public static Point3Buffer getTriangles() {
        return triangles;
    }

    public static Vertex newVertex() {
        Vertex vertex = new Vertex();

        // The new Vertex gets deepClone and copy results of the shared buffers rather than the
        // buffers themselves, and scale rewrites only its positions, so the UVs stay on the thirds
        // grid.
        vertex.setVertices(vertices.deepClone());
        vertex.setUVs(uvs.deepClone());
        vertex.setTriangles(triangles.copy());

        return vertex;
    }

    /**
     * Uses a third of each size, truncated to int, as the border so the cells come out about
     * equal: w = 100 gives column edges 0, 33, 67, 100.
     */
    public static void scaleWithoutBorder(NativeFloatBuffer vertices, int w, int h) {
        scale(vertices, w, h, (int) (w / 3f), (int) (h / 3f));
    }

    /**
     * Same border on both axes.
     */
    public static void scale(NativeFloatBuffer v, int w, int h, int border) {
        scale(v, w, h, border, border);
    }

    // Lays the 3x3 quad grid out over w x h, keeping the corner cells at bx by by
    public static void scale(NativeFloatBuffer v, int w, int h, int bx, int by) {
        // Clamping each border with 0 and half the size (integer division) keeps w - bx from
        // falling below bx: w = 100 with bx = 80 becomes 50 and the middle column gets zero width.
        bx = Mathf.clamp(0, bx, w / 2);
        by = Mathf.clamp(0, by, h / 2);

        // Float offset of quad 0's first vertex, vertex index times 3 floats; within a quad,
        // vertex k's x sits at base + 3k and y at base + 3k + 1, with k = 0 (0,0), 1 (right,0), 2
        // (0,top), 3 (right,top) as built by constructAQuad.
        int _qReg1 = determineInitialVerticeOfQuad(0) * 3;
        int qReg1No0X = _qReg1 + 3 * 3;
        int qReg1No0Y = _qReg1 + 3 * 3 + 1;
        int qReg1No1X = _qReg1 + 1 * 3;
        int qReg1No2Y = _qReg1 + 2 * 3 + 1;

        // Only coordinates that differ from zero are written; the rest of this corner quad is left
        // as it is, so v must already hold the model's zeros there, as a buffer from newVertex
        // does. With w = 100, h = 60, bx = by = 10 this quad spans 0..10 by 0..10.
        v.set(qReg1No1X, bx);
        v.set(qReg1No0X, bx);
        v.set(qReg1No2Y, by);
        v.set(qReg1No0Y, by);
        //---------------------
        int _qReg2 = determineInitialVerticeOfQuad(1) * 3;
        int qReg2No0X = _qReg2 + 0 * 3;
        int qReg2No1X = _qReg2 + 1 * 3;
        int qReg2No2X = _qReg2 + 2 * 3;
        int qReg2No3X = _qReg2 + 3 * 3;

        int qReg2No2Y = _qReg2 + 2 * 3 + 1;
        int qReg2No3Y = _qReg2 + 3 * 3 + 1;

        // Bottom middle quad: x from bx to w - bx, y from 0 to by, with the y of vertices 0 and 1
        // left at 0.
        v.set(qReg2No0X, bx);
        v.set(qReg2No2X, bx);
        v.set(qReg2No1X, w - bx);
        v.set(qReg2No3X, w - bx);
        v.set(qReg2No2Y, by);
        v.set(qReg2No3Y, by);
        //---------------------
        int _qReg3 = determineInitialVerticeOfQuad(2) * 3;
        int qReg3No0X = _qReg3 + 0 * 3;
        int qReg3No1X = _qReg3 + 1 * 3;
        int qReg3No2X = _qReg3 + 2 * 3;
        int qReg3No3X = _qReg3 + 3 * 3;

        int qReg3No2Y = _qReg3 + 2 * 3 + 1;
        int qReg3No3Y = _qReg3 + 3 * 3 + 1;

        // Bottom right quad: x from w - bx to w.
        v.set(qReg3No0X, w - bx);
        v.set(qReg3No2X, w - bx);
        v.set(qReg3No1X, w);
        v.set(qReg3No3X, w);
        v.set(qReg3No2Y, by);
        v.set(qReg3No3Y, by);
        //---------------------
        int _qReg4 = determineInitialVerticeOfQuad(3) * 3;
        int qReg4No1X = _qReg4 + 1 * 3;
        int qReg4No3X = _qReg4 + 3 * 3;
        int qReg4No0Y = _qReg4 + 0 * 3 + 1;
        int qReg4No1Y = _qReg4 + 1 * 3 + 1;
        int qReg4No2Y = _qReg4 + 2 * 3 + 1;
        int qReg4No3Y = _qReg4 + 3 * 3 + 1;

        // Middle left quad: y from by to h - by (10..50 in the example), with the x of vertices 0
        // and 2 left at 0.
        v.set(qReg4No1X, bx);
        v.set(qReg4No3X, bx);
        v.set(qReg4No0Y, by);
        v.set(qReg4No1Y, by);
        v.set(qReg4No2Y, h - by);
        v.set(qReg4No3Y, h - by);
        //---------------------
        int _qReg5 = determineInitialVerticeOfQuad(4) * 3;
        int qReg5No0X = _qReg5 + 0 * 3;
        int qReg5No1X = _qReg5 + 1 * 3;
        int qReg5No2X = _qReg5 + 2 * 3;
        int qReg5No3X = _qReg5 + 3 * 3;

        int qReg5No0Y = _qReg5 + 0 * 3 + 1;
        int qReg5No1Y = _qReg5 + 1 * 3 + 1;
        int qReg5No2Y = _qReg5 + 2 * 3 + 1;
        int qReg5No3Y = _qReg5 + 3 * 3 + 1;

        // The center quad takes all the stretch: 10..90 by 10..50 in the example.
        v.set(qReg5No0X, bx);
        v.set(qReg5No2X, bx);
        v.set(qReg5No1X, w - bx);
        v.set(qReg5No3X, w - bx);
        v.set(qReg5No0Y, by);
        v.set(qReg5No1Y, by);
        v.set(qReg5No2Y, h - by);
        v.set(qReg5No3Y, h - by);
        //---------------------
        int _qReg6 = determineInitialVerticeOfQuad(5) * 3;
        int qReg6No0X = _qReg6 + 0 * 3;
        int qReg6No1X = _qReg6 + 1 * 3;
        int qReg6No2X = _qReg6 + 2 * 3;
        int qReg6No3X = _qReg6 + 3 * 3;

        int qReg6No0Y = _qReg6 + 0 * 3 + 1;
        int qReg6No1Y = _qReg6 + 1 * 3 + 1;
        int qReg6No2Y = _qReg6 + 2 * 3 + 1;
        int qReg6No3Y = _qReg6 + 3 * 3 + 1;

        v.set(qReg6No0X, w - bx);
        v.set(qReg6No2X, w - bx);
        v.set(qReg6No1X, w);
        v.set(qReg6No3X, w);
        v.set(qReg6No0Y, by);
        v.set(qReg6No1Y, by);
        v.set(qReg6No2Y, h - by);
        v.set(qReg6No3Y, h - by);
        //---------------------
        int _qReg7 = determineInitialVerticeOfQuad(6) * 3;
        int qReg7No1X = _qReg7 + 1 * 3;
        int qReg7No3X = _qReg7 + 3 * 3;
        int qReg7No0Y = _qReg7 + 0 * 3 + 1;
        int qReg7No1Y = _qReg7 + 1 * 3 + 1;
        int qReg7No2Y = _qReg7 + 2 * 3 + 1;
        int qReg7No3Y = _qReg7 + 3 * 3 + 1;

        // Top row runs y from h - by to h; this left cell keeps x at 0 on vertices 0 and 2.
        v.set(qReg7No1X, bx);
        v.set(qReg7No3X, bx);
        v.set(qReg7No0Y, h - by);
        v.set(qReg7No1Y, h - by);
        v.set(qReg7No2Y, h);
        v.set(qReg7No3Y, h);
        //---------------------
        int _qReg8 = determineInitialVerticeOfQuad(7) * 3;
        int qReg8No0X = _qReg8 + 0 * 3;
        int qReg8No1X = _qReg8 + 1 * 3;
        int qReg8No2X = _qReg8 + 2 * 3;
        int qReg8No3X = _qReg8 + 3 * 3;

        int qReg8No0Y = _qReg8 + 0 * 3 + 1;
        int qReg8No1Y = _qReg8 + 1 * 3 + 1;
        int qReg8No2Y = _qReg8 + 2 * 3 + 1;
        int qReg8No3Y = _qReg8 + 3 * 3 + 1;

        v.set(qReg8No0X, bx);
        v.set(qReg8No2X, bx);
        v.set(qReg8No1X, w - bx);
        v.set(qReg8No3X, w - bx);
        v.set(qReg8No0Y, h - by);
        v.set(qReg8No1Y, h - by);
        v.set(qReg8No2Y, h);
        v.set(qReg8No3Y, h);
        //---------------------
        int _qReg9 = determineInitialVerticeOfQuad(8) * 3;
        int qReg9No0X = _qReg9 + 0 * 3;
        int qReg9No1X = _qReg9 + 1 * 3;
        int qReg9No2X = _qReg9 + 2 * 3;
        int qReg9No3X = _qReg9 + 3 * 3;

        int qReg9No0Y = _qReg9 + 0 * 3 + 1;
        int qReg9No1Y = _qReg9 + 1 * 3 + 1;
        int qReg9No2Y = _qReg9 + 2 * 3 + 1;
        int qReg9No3Y = _qReg9 + 3 * 3 + 1;

        v.set(qReg9No0X, w - bx);
        v.set(qReg9No2X, w - bx);
        v.set(qReg9No1X, w);
        v.set(qReg9No3X, w);
        v.set(qReg9No0Y, h - by);
        v.set(qReg9No1Y, h - by);
        v.set(qReg9No2Y, h);
        v.set(qReg9No3Y, h);
    }

    /**
     * First vertex index of quad q, matching the four-vertex stride of constructAQuad: quad 4
     * starts at vertex 16.
     */
    public static int determineInitialVerticeOfQuad(int quad) {
        return quad * 4;
    }

    /**
     * Side of one grid cell in the unscaled unit square.
     */
    public static float getStep() {
        return 1f / 3f;
    }

    public static int getTotalTriangles() {
        return TOTAL_TRIANGLES;
    }

    public static int getTotalVertices() {
        return TOTAL_VERTICES;
    }
}
