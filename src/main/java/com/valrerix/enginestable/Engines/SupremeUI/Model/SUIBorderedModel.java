/*
 * Builds, once at class load, a unit-square mesh cut into a 3×3 grid of nine quads whose UVs equal
 * their positions. The scale routines then rewrite the x and y of a mesh laid out the same way
 * into a nine-slice shape in pixel units. Grid lines move to the border positions while the UVs
 * stay put, so corner quads keep the border size, edge quads stretch along one axis and the centre
 * quad stretches along both, each still showing its own third of the texture. newVertex hands out
 * a Vertex built from the static buffers, and SUIVertex feeds its vertex buffer to scale.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Model;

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

public class SUIBorderedModel {

    /**
     * Nine quads with two triangles each gives 18.
     */
    private static final int TOTAL_TRIANGLES = 18;
    /**
     * Nine quads with four unshared vertices each gives 36.
     */
    private static final int TOTAL_VERTICES = 36;

    /**
     * scale addresses this layout as three floats per vertex, x at vertex * 3 and y at vertex * 3
     * + 1; it never writes the third float.
     */
    private static final Vector3Buffer vertices = BufferUtils.createVector3Buffer(TOTAL_VERTICES);
    /**
     * Filled with the same unit positions as the vertices, so the texture is split into the same
     * thirds, from 0 to 1 on each axis.
     */
    private static final Vector2Buffer uvs = BufferUtils.createVector2Buffer(TOTAL_VERTICES);
    private static final Point3Buffer triangles = BufferUtils.createPoint3Buffer(TOTAL_TRIANGLES);

    static {
        // Rewinds all three buffers so that the puts in constructAQuad fill them from the first
        // element.
        vertices.position(0);
        uvs.position(0);
        triangles.position(0);

        Vector2 v2 = new Vector2();
        Vector3 v3 = new Vector3(0, 0, -1F);
        Vector2 uv = new Vector2();
        Point3 p3 = new Point3();

        Vector2 offset = new Vector2();

        // Index of the first vertex of the next quad. It grows by 4 per quad, so triangle indices
        // for quad k are offset by 4k.
        int vertice = 0;

        // The first row holds quads 0 to 2 at column offsets 0, step and 2 * step; quad index =
        // row * 3 + column, which is the order scale assumes.
        offset.set(0);
        vertice = constructAQuad(v2, v3, uv, p3, offset, vertice);

        offset.set(getStep(), 0);
        vertice = constructAQuad(v2, v3, uv, p3, offset, vertice);

        offset.set(getStep() * 2, 0);
        vertice = constructAQuad(v2, v3, uv, p3, offset, vertice);

        //============= Middle Line ===============

        offset.set(0, getStep());
        vertice = constructAQuad(v2, v3, uv, p3, offset, vertice);

        offset.set(getStep(), getStep());
        vertice = constructAQuad(v2, v3, uv, p3, offset, vertice);

        offset.set(getStep() * 2, getStep());
        vertice = constructAQuad(v2, v3, uv, p3, offset, vertice);

        //============= Bottom Line ===============

        offset.set(0, getStep() * 2);
        vertice = constructAQuad(v2, v3, uv, p3, offset, vertice);

        offset.set(getStep(), getStep() * 2);
        vertice = constructAQuad(v2, v3, uv, p3, offset, vertice);

        offset.set(getStep() * 2, getStep() * 2);
        vertice = constructAQuad(v2, v3, uv, p3, offset, vertice);
    }

    /**
     * Appends one step-sized quad at offset: vertex 0 at (0,0), 1 at (step,0), 2 at (0,step) and 3
     * at (step,step), each plus the offset. It then appends two triangles that share the edge from
     * vertex 1 to 2. Example, the centre quad with offset (step, step) and vertice 16: vertices at
     * x and y of 1/3 and 2/3 get indices 16 to 19, and the triangles are (16,17,18) and
     * (17,19,18).
     */
    private static int constructAQuad(Vector2 v2, Vector3 v3, Vector2 uv, Point3 p3, Vector2 offset, int vertice) {
        //Insert the vertices
        v2.set(0);
        v2.addLocal(offset);
        // No index is passed, so the layout relies on each put appending after the previous one,
        // in the same order for vertices and UVs.
        vertices.put(v2);
        uv.set(v2);
        uvs.put(uv);
        v2.set(getStep(), 0);
        v2.addLocal(offset);
        vertices.put(v2);
        uv.set(v2);
        uvs.put(uv);
        v2.set(0, getStep());
        v2.addLocal(offset);
        vertices.put(v2);
        uv.set(v2);
        uvs.put(uv);
        v2.set(getStep(), getStep());
        v2.addLocal(offset);
        vertices.put(v2);
        uv.set(v2);
        uvs.put(uv);

        p3.set(0, 1, 2);
        // Shifts the local 0 to 3 corner numbers to this quad's place in the shared vertex buffer.
        p3.sumLocal(vertice);
        triangles.put(p3);

        p3.set(1, 3, 2);
        p3.sumLocal(vertice);
        triangles.put(p3);

        // The caller threads this value into the next call; after the ninth quad it reaches 36,
        // equal to TOTAL_VERTICES.
        return vertice + 4;
    }

    /**
     * These getters return the static buffers themselves, the same ones newVertex builds from.
     */
    public static Vector3Buffer getVertices() {
        return vertices;
    }

    public static Vector2Buffer getUvs() {
        return uvs;
    }

    public static Point3Buffer getTriangles() {
        return triangles;
    }

    /**
     * Each Vertex gets its buffers from deepClone and copy of the static ones; scale expects its
     * result argument to be a vertex buffer laid out like these.
     */
    public static Vertex newVertex(){
        Vertex v = new Vertex();
        v.setVertices(vertices.deepClone());
        v.setUVs(uvs.deepClone());
        v.setTriangles(triangles.copy());
        return v;
    }

    /**
     * Integer thirds turn the nine-slice into a near-even grid: 100 by 60 gives borders 33 and 20,
     * so columns break at 0, 33, 67, 100 and rows at 0, 20, 40, 60.
     */
    public static void scaleWithoutBorder(NativeFloatBuffer result, int width, int height){
        //Calculate the border silently
        int borderX = width / 3;
        int borderY = height / 3;
        //Scale
        scale(result, width, height, borderX, borderY);
    }

    /**
     * Uses one border value for both axes.
     */
    public static void scale(NativeFloatBuffer result, int width, int height, int border){
        scale(result, width, height, border, border);
    }

    /**
     * Moves the grid lines to columns 0, border_x, width - border_x, width and rows 0, border_y,
     * height - border_y, height. For 100 by 60 with border 10, the columns are 0, 10, 90, 100 and
     * the rows are 0, 10, 50, 60. Coordinates that belong at 0 are never written, so they must
     * already hold 0, as the unit mesh does. With width 101 the bound is 50 and the middle column
     * is 1 pixel wide; at the bound with an even width, width - border_x equals border_x and the
     * middle column has zero width.
     */
    public static void scale(NativeFloatBuffer result, int width, int height, int border_x, int border_y){
        // The bound is half the size, e.g. 50 for width 100.
        border_x = Mathf.clamp(0, border_x, width / 2);
        border_y = Mathf.clamp(0, border_y, height / 2);

        int verticeBase  = 0;
        // A float so it can be passed directly as the coordinate value; indexv2 and indexv3 hold
        // float offsets into result, vertex * 3 for x and vertex * 3 + 1 for y.
        float index = 0;
        int indexv2 = 0;
        int indexv3 = 0;

        //###########################################
        //####################QUAD0##################
        //###########################################

        //prepare
        verticeBase  = determineInitialVerticeOfQuad(0);
        //prepare data
        index = border_x;
        // Quad 0 has base 0, so the x of vertices 1 and 3 are floats 3 and 9, and the y of
        // vertices 2 and 3 are floats 7 and 10. Vertex 0 and the x of 2 and y of 1 stay at 0.
        indexv2 = verticeBase + 1;
        indexv2 *= 3;
        result.set(indexv2, index);
        indexv3 = verticeBase + 3;
        indexv3 *= 3;
        result.set(indexv3, index);
        //prepare data
        index = border_y;
        indexv2 = verticeBase + 2;
        indexv2 *= 3;
        indexv2++;
        result.set(indexv2, index);
        indexv3 = verticeBase + 3;
        indexv3 *= 3;
        indexv3++;
        result.set(indexv3, index);

        //###########################################
        //####################QUAD1##################
        //###########################################

        //prepare
        verticeBase  = determineInitialVerticeOfQuad(1);
        //prepare data
        index = border_x;
        // Top middle quad: it spans border_x to width - border_x, and its top edge, the y of
        // vertices 0 and 1, stays at 0.
        indexv2 = verticeBase + 0;
        indexv2 *= 3;
        result.set(indexv2, index);
        indexv3 = verticeBase + 2;
        indexv3 *= 3;
        result.set(indexv3, index);
        //prepare data
        index = width - border_x;
        indexv2 = verticeBase + 1;
        indexv2 *= 3;
        result.set(indexv2, index);
        indexv3 = verticeBase + 3;
        indexv3 *= 3;
        result.set(indexv3, index);
        //prepare data
        index = border_y;
        indexv2 = verticeBase + 2;
        indexv2 *= 3;
        indexv2++;
        result.set(indexv2, index);
        indexv3 = verticeBase + 3;
        indexv3 *= 3;
        indexv3++;
        result.set(indexv3, index);

        //###########################################
        //####################QUAD2##################
        //###########################################

        //prepare
        verticeBase  = determineInitialVerticeOfQuad(2);
        //prepare data
        index = width - border_x;
        // Top right quad, from width - border_x to width, with its top edge left at 0.
        indexv2 = verticeBase + 0;
        indexv2 *= 3;
        result.set(indexv2, index);
        indexv3 = verticeBase + 2;
        indexv3 *= 3;
        result.set(indexv3, index);
        //prepare data
        index = width;
        indexv2 = verticeBase + 1;
        indexv2 *= 3;
        result.set(indexv2, index);
        indexv3 = verticeBase + 3;
        indexv3 *= 3;
        result.set(indexv3, index);
        //prepare data
        index = border_y;
        indexv2 = verticeBase + 2;
        indexv2 *= 3;
        indexv2++;
        result.set(indexv2, index);
        indexv3 = verticeBase + 3;
        indexv3 *= 3;
        indexv3++;
        result.set(indexv3, index);

        //###########################################
        //####################QUAD3##################
        //###########################################

        //prepare
        verticeBase  = determineInitialVerticeOfQuad(3);
        //prepare data
        index = border_x;
        // Left middle quad: its left edge, the x of vertices 0 and 2, stays at 0, while y runs
        // from border_y to height - border_y.
        indexv2 = verticeBase + 1;
        indexv2 *= 3;
        result.set(indexv2, index);
        indexv3 = verticeBase + 3;
        indexv3 *= 3;
        result.set(indexv3, index);
        //prepare data
        index = border_y;
        indexv2 = verticeBase + 0;
        indexv2 *= 3;
        indexv2++;
        result.set(indexv2, index);
        indexv3 = verticeBase + 1;
        indexv3 *= 3;
        indexv3++;
        result.set(indexv3, index);
        //prepare data
        index = height - border_y;
        indexv2 = verticeBase + 2;
        indexv2 *= 3;
        indexv2++;
        result.set(indexv2, index);
        indexv3 = verticeBase + 3;
        indexv3 *= 3;
        indexv3++;
        result.set(indexv3, index);

        //###########################################
        //####################QUAD4##################
        //###########################################

        //prepare
        verticeBase  = determineInitialVerticeOfQuad(4);
        //prepare data
        index = border_x;
        // The centre quad touches no outer edge, so all eight coordinates are written; base 16
        // puts them in floats 48 to 58.
        indexv2 = verticeBase + 0;
        indexv2 *= 3;
        result.set(indexv2, index);
        indexv2 = verticeBase + 2;
        indexv2 *= 3;
        result.set(indexv2, index);
        //prepare data
        index = width - border_x;
        indexv2 = verticeBase + 1;
        indexv2 *= 3;
        result.set(indexv2, index);
        indexv2 = verticeBase + 3;
        indexv2 *= 3;
        result.set(indexv2, index);
        //prepare data
        index = border_y;
        indexv2 = verticeBase + 0;
        indexv2 *= 3;
        indexv2++;
        result.set(indexv2, index);
        indexv2 = verticeBase + 1;
        indexv2 *= 3;
        indexv2++;
        result.set(indexv2, index);
        //prepare data
        index = height - border_y;
        indexv2 = verticeBase + 2;
        indexv2 *= 3;
        indexv2++;
        result.set(indexv2, index);
        indexv2 = verticeBase + 3;
        indexv2 *= 3;
        indexv2++;
        result.set(indexv2, index);

        //###########################################
        //####################QUAD5##################
        //###########################################

        //prepare
        verticeBase  = determineInitialVerticeOfQuad(5);
        //prepare data
        index = width - border_x;
        // Right middle quad: every coordinate is written because its top edge is border_y rather
        // than 0.
        indexv2 = verticeBase + 0;
        indexv2 *= 3;
        result.set(indexv2, index);
        indexv2 = verticeBase + 2;
        indexv2 *= 3;
        result.set(indexv2, index);
        //prepare data
        index = width;
        indexv2 = verticeBase + 1;
        indexv2 *= 3;
        result.set(indexv2, index);
        indexv2 = verticeBase + 3;
        indexv2 *= 3;
        result.set(indexv2, index);
        //prepare data
        index = border_y;
        indexv2 = verticeBase + 0;
        indexv2 *= 3;
        indexv2++;
        result.set(indexv2, index);
        indexv2 = verticeBase + 1;
        indexv2 *= 3;
        indexv2++;
        result.set(indexv2, index);
        //prepare data
        index = height - border_y;
        indexv2 = verticeBase + 2;
        indexv2 *= 3;
        indexv2++;
        result.set(indexv2, index);
        indexv2 = verticeBase + 3;
        indexv2 *= 3;
        indexv2++;
        result.set(indexv2, index);

        //###########################################
        //####################QUAD6##################
        //###########################################

        //prepare
        verticeBase  = determineInitialVerticeOfQuad(6);
        //prepare data
        index = border_x;
        // Bottom left quad: its left edge stays at 0 and y runs from height - border_y to height.
        indexv2 = verticeBase + 1;
        indexv2 *= 3;
        result.set(indexv2, index);
        indexv3 = verticeBase + 3;
        indexv3 *= 3;
        result.set(indexv3, index);
        //prepare data
        index = height - border_y;
        indexv2 = verticeBase + 0;
        indexv2 *= 3;
        indexv2++;
        result.set(indexv2, index);
        indexv3 = verticeBase + 1;
        indexv3 *= 3;
        indexv3++;
        result.set(indexv3, index);
        //prepare data
        index = height;
        indexv2 = verticeBase + 2;
        indexv2 *= 3;
        indexv2++;
        result.set(indexv2, index);
        indexv3 = verticeBase + 3;
        indexv3 *= 3;
        indexv3++;
        result.set(indexv3, index);

        //###########################################
        //####################QUAD7##################
        //###########################################

        //prepare
        verticeBase  = determineInitialVerticeOfQuad(7);
        //prepare data
        index = border_x;
        // Bottom middle quad, stretched along x only.
        indexv2 = verticeBase + 0;
        indexv2 *= 3;
        result.set(indexv2, index);
        indexv2 = verticeBase + 2;
        indexv2 *= 3;
        result.set(indexv2, index);
        //prepare data
        index = width - border_x;
        indexv2 = verticeBase + 1;
        indexv2 *= 3;
        result.set(indexv2, index);
        indexv2 = verticeBase + 3;
        indexv2 *= 3;
        result.set(indexv2, index);
        //prepare data
        index = height - border_y;
        indexv2 = verticeBase + 0;
        indexv2 *= 3;
        indexv2++;
        result.set(indexv2, index);
        indexv2 = verticeBase + 1;
        indexv2 *= 3;
        indexv2++;
        result.set(indexv2, index);
        //prepare data
        index = height;
        indexv2 = verticeBase + 2;
        indexv2 *= 3;
        indexv2++;
        result.set(indexv2, index);
        indexv2 = verticeBase + 3;
        indexv2 *= 3;
        indexv2++;
        result.set(indexv2, index);

        //###########################################
        //####################QUAD8##################
        //###########################################

        //prepare
        verticeBase  = determineInitialVerticeOfQuad(8);
        //prepare data
        index = width - border_x;
        // Bottom right quad: both its edges reach width and height, so it is fully written; base
        // 32 ends at vertex 35, the last one.
        indexv2 = verticeBase + 0;
        indexv2 *= 3;
        result.set(indexv2, index);
        indexv2 = verticeBase + 2;
        indexv2 *= 3;
        result.set(indexv2, index);
        //prepare data
        index = width;
        indexv2 = verticeBase + 1;
        indexv2 *= 3;
        result.set(indexv2, index);
        indexv2 = verticeBase + 3;
        indexv2 *= 3;
        result.set(indexv2, index);
        //prepare data
        index = height - border_y;
        indexv2 = verticeBase + 0;
        indexv2 *= 3;
        indexv2++;
        result.set(indexv2, index);
        indexv2 = verticeBase + 1;
        indexv2 *= 3;
        indexv2++;
        result.set(indexv2, index);
        //prepare data
        index = height;
        indexv2 = verticeBase + 2;
        indexv2 *= 3;
        indexv2++;
        result.set(indexv2, index);
        indexv2 = verticeBase + 3;
        indexv2 *= 3;
        indexv2++;
        result.set(indexv2, index);
    }

    /**
     * Each quad owns four consecutive vertices in construction order, so quad 5 starts at vertex
     * 20.
     */
    public static int determineInitialVerticeOfQuad(int index) {
        return index * 4;
    }

    /**
     * One third of the unit square, the side of each quad before scaling.
     */
    public static float getStep() {
        return 1F / 3F;
    }

    public static int getTotalTriangles() {
        return TOTAL_TRIANGLES;
    }

    public static int getTotalVertices() {
        return TOTAL_VERTICES;
    }
}
