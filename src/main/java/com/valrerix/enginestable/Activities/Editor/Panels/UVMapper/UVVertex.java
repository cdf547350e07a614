/*
 * Builds flat UV-space geometry for one mesh and feeds it to two render vertices, a filled
 * triangle one and a wireframe one. construct copies each UV into a position buffer at z 0 with
 * normals along +Z and chooses the triangle index list. It then points both render vertices at the
 * same positions, normals and indices. construct must run before setVerticeAt or the UV getters,
 * since the UV buffers are null until then. Edits through setVerticeAt write both the UV-space
 * buffer and the model's UV channel, so the layout and the mesh change together.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.UVMapper;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Native.Adapters.Vector3Buffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeIntBuffer;
import com.valrerix.enginestable.Engines.Native.BufferUtils;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Utils.VerticePickingSystem.PickVertice;

import java.util.List;

public class UVVertex {
    private Vertex modelVertex, trianglesVertex, wireFrameVertex;
    private Vector3Buffer verticesUV, normalsUV;
    private NativeIntBuffer trianglesUV;

    public UVVertex(Vertex model, Vertex triangles, Vertex wireFrame){
        this.modelVertex = model;
        this.trianglesVertex = triangles;
        this.wireFrameVertex = wireFrame;
    }

    /**
     * Writes the same u and v into the drawn UV buffer, with z 0, and into the model's UVs, so the
     * rendered layout and the mesh stay in step.
     */
    public void setVerticeAt(int id, float u, float v){
        verticesUV.set(id, u, v, 0);
        modelVertex.setUVAt(id, u, v);
    }

    public Vector3 getVerticeUvAt(int id){
        return getVerticeUvAt(id, new Vector3());
    }

    /**
     * Copies the UV-space position into dest and returns it; the one-argument form allocates a new
     * Vector3 on each call.
     */
    public Vector3 getVerticeUvAt(int id, Vector3 dest){
        verticesUV.get(id, dest);
        return dest;
    }

    public Vector3 getVertice3DAt(int id){
        return getVertice3DAt(id, new Vector3());
    }

    /**
     * Reads the model's 3D position for the same index, not its UV position.
     */
    public Vector3 getVertice3DAt(int id, Vector3 dest){
        modelVertex.getVerticeAt(id, dest);
        return dest;
    }

    /**
     * Colors are per vertex index, matching the shared UV position buffer.
     */
    public void setColors(Vector3Buffer wireFrameColors, Vector3Buffer trianglesColors) {
        wireFrameVertex.setColors(wireFrameColors);
        trianglesVertex.setColors(trianglesColors);
    }

    public void construct(List<PickVertice> filter){
        // Sized for the larger of the UV and vertex counts, e.g. 80 UVs and 100 vertices gives 100
        // slots; existing buffers are reused when already that large and replaced otherwise.
        int maxSize = Mathf.max(modelVertex.getUVsCount(), modelVertex.getVerticesCount());
        if(verticesUV == null || verticesUV.capacity() < maxSize) verticesUV = BufferUtils.createVector3Buffer(maxSize);
        verticesUV.setVboEnabled(false);
        if(normalsUV == null || normalsUV.capacity() < maxSize) normalsUV = BufferUtils.createVector3Buffer(maxSize);

        Vector2 uv = new Vector2();
        // Only the first getUVsCount slots are rewritten; each UV becomes a point on the z 0 plane
        // with a normal along +Z.
        for (int i = 0; i < modelVertex.getUVsCount(); i++){
            modelVertex.getUVAt(i, uv);
            verticesUV.set(i, uv.x, uv.y, 0);
            normalsUV.set(i, 0, 0, 1);
        }

        NativeIntBuffer trianglesUV = null;
        // With a non-empty filter, a triangle is kept when any one of its three corners is a
        // picked vertex, and it is written at the same offset as in the model; with a null or
        // empty filter, the model's own index buffer is used directly rather than a copy.
        if(filter != null && !filter.isEmpty()){
            trianglesUV = new NativeIntBuffer(modelVertex.getTriangles().capacity());
            for (int tri = 0; tri < modelVertex.getTriangles().capacity(); tri+=3){
                int v1 = modelVertex.getTriangles().get(tri + 0);
                int v2 = modelVertex.getTriangles().get(tri + 1);
                int v3 = modelVertex.getTriangles().get(tri + 2);

                if(isVerticeSelected(v1, v2, v3, filter)) {
                    trianglesUV.set(tri + 0, v1);
                    trianglesUV.set(tri + 1, v2);
                    trianglesUV.set(tri + 2, v3);
                }
            }
        } else
            trianglesUV = modelVertex.getTriangles();

        // The field keeps the chosen list for getTrianglesUV; both render vertices then share the
        // same indices, positions and normals.
        this.trianglesUV = trianglesUV;
        trianglesVertex.setTriangles(trianglesUV);
        wireFrameVertex.setTriangles(trianglesUV);

        trianglesVertex.setVertices(verticesUV);
        wireFrameVertex.setVertices(verticesUV);

        trianglesVertex.setNormals(normalsUV);
        wireFrameVertex.setNormals(normalsUV);
    }

    private boolean isVerticeSelected(int vId, List<PickVertice> selected){
        if(selected != null)
            for (int i = 0; i < selected.size(); i++) {
                PickVertice sv = selected.get(i);
                if(sv.idx == vId)
                    return true;
            }
        return false;
    }

    private boolean isVerticeSelected(int v1, int v2, int v3, List<PickVertice> selected){
        if(selected != null)
            for (int i = 0; i < selected.size(); i++) {
                PickVertice sv = selected.get(i);
                if(sv.idx == v1 || sv.idx == v2 || sv.idx == v3)
                    return true;
            }
        return false;
    }

    public NativeFloatBuffer getVertices() {
        return trianglesVertex.getVertices();
    }

    public NativeFloatBuffer getNormals() {
        return trianglesVertex.getNormals();
    }

    public NativeIntBuffer getTriangles() {
        return trianglesVertex.getTriangles();
    }

    public Vector3Buffer getVerticesUV() {
        return verticesUV;
    }

    public Vector3Buffer getNormalsUV() {
        return normalsUV;
    }

    public NativeIntBuffer getTrianglesUV() {
        return trianglesUV;
    }
}
