/*
 * Holds one mesh's buffers: positions, triangles, normals, two UV sets (atlasUV and oldUV) and an
 * int buffer named xrefs, all as public fields that also have getters and setters.
 * buildRenderVertex packs the positions, normals, atlas UVs and triangles into a new Vertex. The
 * count getters return each buffer's capacity, and AtlasBatching uses them to size its merged
 * buffers.
 */
package org.ValreRix.Atlas;

import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Native.Adapters.Point3Buffer;
import com.valrerix.enginestable.Engines.Native.Adapters.Vector2Buffer;
import com.valrerix.enginestable.Engines.Native.Adapters.Vector3Buffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeIntBuffer;

public class AtlasVertex {
    public Vector3Buffer vertices;
    public Point3Buffer triangles;
    public Vector3Buffer normals;
    public Vector2Buffer atlasUV;
    public Vector2Buffer oldUV;

    public NativeIntBuffer xrefs;

    /**
     * Leaves every buffer null, so the count getters and buildRenderVertex throw until the needed
     * fields are set.
     */
    public AtlasVertex() {
    }

    public AtlasVertex(Vector3Buffer vertices, Point3Buffer triangles, Vector3Buffer normals, Vector2Buffer atlasUV, Vector2Buffer oldUV, NativeIntBuffer xrefs) {
        this.vertices = vertices;
        this.triangles = triangles;
        this.normals = normals;
        this.atlasUV = atlasUV;
        this.oldUV = oldUV;
        this.xrefs = xrefs;
    }

    /**
     * Uses atlasUV as the Vertex's UV set, leaving oldUV and xrefs out, and calls apply only after
     * all four buffers are set.
     */
    public Vertex buildRenderVertex() {
        final Vertex v = new Vertex();

        v.setVertices(vertices);
        v.setNormals(normals);
        v.setUVs(atlasUV);
        v.setTriangles(triangles);

        v.apply();

        return v;
    }

    /**
     * Reports capacity rather than how much was written, so the whole allocated buffer counts
     * toward merged sizes.
     */
    public int getVerticesCount() {
        return vertices.capacity();
    }

    /**
     * AtlasBatching multiplies this by 3 to size its merged index buffer.
     */
    public int getTrianglesCount() {
        return triangles.capacity();
    }

    public int getNormalsCount() {
        return normals.capacity();
    }

    public int getAtlasUVCount() {
        return atlasUV.capacity();
    }

    public int getOldUVCount() {
        return oldUV.capacity();
    }

    public int getXRefVCount() {
        return xrefs.capacity();
    }

    public Vector3Buffer getVertices() {
        return vertices;
    }

    public void setVertices(Vector3Buffer vertices) {
        this.vertices = vertices;
    }

    public Point3Buffer getTriangles() {
        return triangles;
    }

    public void setTriangles(Point3Buffer triangles) {
        this.triangles = triangles;
    }

    public Vector3Buffer getNormals() {
        return normals;
    }

    public void setNormals(Vector3Buffer normals) {
        this.normals = normals;
    }

    public Vector2Buffer getAtlasUV() {
        return atlasUV;
    }

    public void setAtlasUV(Vector2Buffer atlasUV) {
        this.atlasUV = atlasUV;
    }

    public Vector2Buffer getOldUV() {
        return oldUV;
    }

    public void setOldUV(Vector2Buffer oldUV) {
        this.oldUV = oldUV;
    }

    public NativeIntBuffer getXrefs() {
        return xrefs;
    }

    public void setXrefs(NativeIntBuffer xrefs) {
        this.xrefs = xrefs;
    }
}
