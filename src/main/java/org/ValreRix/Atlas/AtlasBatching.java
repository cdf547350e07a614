/*
 * Merges the mesh data of several BakeData entries into one Vertex. generate keeps only the
 * entries whose renderer has a vertex, stores them in bakeDataList, then calls regenBake.
 * regenBake first adds up the counts of each entry's AtlasVertex to size new native buffers, then
 * appends each entry's positions, normals, atlas UVs and triangles in list order. The kept list
 * stays until the next generate call, which clears it, and isActive and getBakeDataList read that
 * list.
 */
package org.ValreRix.Atlas;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeIntBuffer;
import com.valrerix.enginestable.Engines.Native.BufferUtils;
import com.valrerix.enginestable.Engines.Utils.ListUtils.ChunkedArrayList;
import com.jme3.math.Vector3f;

import java.util.List;

public class AtlasBatching {
    /**
     * Filled only by workBakeRenderers and cleared at the start of each generate, so it reflects
     * the most recent call alone.
     */
    private final List<BakeData> bakeDataList = new ChunkedArrayList<>(10);

    public Vertex generate(List<BakeData> source) {
        bakeDataList.clear();
        workBakeRenderers(source);
        return regenBake();
    }

    private void workBakeRenderers(List<BakeData> source) {
        for (int i = 0; i < source.size(); i++) {
            BakeData curr = source.get(i);

            // The filter checks the renderer's vertex, but regenBake later reads atlasVertex
            // without a null check, so every kept entry needs atlasVertex set or the merge throws
            // NullPointerException.
            if (curr.getModelRenderer().getVertex() == null) {
                continue;
            }

            bakeDataList.add(curr);
        }
    }

    /**
     * True when the last generate kept at least one entry; false before any call.
     */
    public boolean isActive() {
        return !bakeDataList.isEmpty();
    }

    private Vertex regenBake() {
        final Vertex bakeVertex = new Vertex();

        int totalVertex = 0;
        int totalTriangles = 0;

        // First pass only sums sizes so each merged buffer is allocated once at its final size;
        // for example, entries with 4 and 6 vertices give 10, so vertices holds 30 floats and uvs
        // 20.
        for (int i = 0; i < bakeDataList.size(); i++) {
            final BakeData current = bakeDataList.get(i);
            totalVertex += current.atlasVertex.getVerticesCount();
            totalTriangles += current.atlasVertex.getTrianglesCount();
            current.atlasVertex.getNormalsCount();
            current.atlasVertex.getAtlasUVCount();
        }

        int _totalVertex = totalVertex;
        int _totalTriangles = totalTriangles;

        // Normals are sized from the vertex count, one normal per vertex
        final NativeFloatBuffer vertices = new NativeFloatBuffer(_totalVertex * 3);
        final NativeFloatBuffer normals = new NativeFloatBuffer(_totalVertex * 3);
        final NativeFloatBuffer uvs = new NativeFloatBuffer(_totalVertex * 2);
        final NativeIntBuffer triangles = new NativeIntBuffer(_totalTriangles * 3);

        // Counts the vertices already appended, so each entry's triangles are offset into the
        // merged vertex range: with a first entry of 4 vertices, the second entry's triangles get
        // offset 4.
        int increments = 0;
        for (int i = 0; i < bakeDataList.size(); i++) {
            final BakeData current = bakeDataList.get(i);

            put(vertices, current.atlasVertex.getVertices().getBuffer());
            put(normals, current.atlasVertex.getNormals().getBuffer());
            put(uvs, current.atlasVertex.getAtlasUV().getBuffer());
            triangles.putIncremented(current.atlasVertex.getTriangles().buffer, increments);

            increments += current.atlasVertex.getVerticesCount();
        }

        // The puts above leave each buffer's position at its end, so positions are reset to 0
        // before the buffers are handed to the Vertex.
        setPosition(vertices, 0);
        bakeVertex.setVertices(vertices);

        setPosition(normals, 0);
        bakeVertex.setNormals(normals);

        setPosition(uvs, 0);
        bakeVertex.setUVs(uvs);

        triangles.position(0);
        bakeVertex.setTriangles(triangles);

        // Called only after all four buffers are set on the Vertex.
        bakeVertex.apply();

        return bakeVertex;
    }

    private NativeFloatBuffer newBuffer(int s) {
        if (s > 0) {
            return BufferUtils.createNativeFloatBuffer(s);
        } else {
            return null;
        }
    }

    private void setVBO(NativeFloatBuffer buffer, boolean mod) {
        if (buffer != null) {
            buffer.setVboEnabled(mod);
        }
    }

    /**
     * This helper and the put, fill, setValue and setVBO helpers below do nothing when the target
     * buffer is null.
     */
    private void setPosition(NativeFloatBuffer buffer, int pos) {
        if (buffer != null)
            buffer.position(pos);
    }

    private void put(NativeFloatBuffer buffer, float a) {
        if (buffer != null)
            buffer.put(a);
    }

    private void put(NativeFloatBuffer buffer, NativeFloatBuffer a) {
        if (buffer != null)
            buffer.put(a);
    }

    private void put(NativeFloatBuffer buffer, NativeFloatBuffer a, int b) {
        if (buffer != null)
            buffer.put(a, b);
    }

    private void put(NativeFloatBuffer buffer, Vector3 a) {
        if (buffer != null)
            buffer.put(a);
    }

    private void put(NativeFloatBuffer buffer, float a, float b) {
        if (buffer != null)
            buffer.put(a, b);
    }

    private void put(NativeFloatBuffer buffer, float a, float b, float c) {
        if (buffer != null)
            buffer.put(a, b, c);
    }

    private void fill(NativeFloatBuffer buffer, int a, float b, int c) {
        if (buffer != null)
            buffer.fill(a, b, c);
    }

    private void putFill(NativeFloatBuffer buffer, float a, int b) {
        if (buffer != null)
            buffer.putFill(a, b);
    }

    private void put(NativeFloatBuffer buffer, Vector3f a) {
        if (buffer != null)
            buffer.put(a);
    }

    private void setValue(NativeFloatBuffer buffer, int a, float b) {
        if (buffer != null)
            buffer.set(a, b);
    }

    private void setValue(NativeFloatBuffer buffer, int a, Vector3 b) {
        if (buffer != null)
            buffer.set(a, b);
    }

    private void setValue(NativeFloatBuffer buffer, int a, Vector3f b) {
        if (buffer != null)
            buffer.set(a, b);
    }

    /**
     * Returns the live field, so its contents change on the next generate.
     */
    public List<BakeData> getBakeDataList() {
        return bakeDataList;
    }

}
