/*
 * Deletes picked vertices or chosen faces from a mesh by rebuilding its buffers. Vertex removal
 * packs the surviving positions into a smaller buffer, builds a table from old to new indices,
 * rewrites every triangle through it and marks triangles that lost a corner with the -99999
 * sentinel. Both methods then copy every index that is not the sentinel into a shorter index
 * buffer and install it on the mesh with setTriangles.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Modeller.Utils;

import JAVARuntime.Point3;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Native.Adapters.Point3Buffer;
import com.valrerix.enginestable.Engines.Native.Adapters.Vector3Buffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeIntBuffer;
import com.valrerix.enginestable.Engines.Native.BufferUtils;
import com.valrerix.enginestable.Utils.VerticePickingSystem.PickVertice;

import java.util.List;

public class Remover {

    /**
     * The new vertex buffer is sized as old count minus pick count, e.g. 10 vertices and 3 picks
     * give 7, so each pick must name a distinct index inside the buffer.
     */
    public static void removeVertices(List<PickVertice> vertices, Vertex m){
        Vector3Buffer vb = m.getVerticesVector3Buffer();

        Vector3Buffer newVertices = BufferUtils.createVector3Buffer(vb.capacity()-vertices.size());

        // One entry per old vertex: its new index, or the sentinel if it was removed.
        NativeIntBuffer remapedIndexes = new NativeIntBuffer(vb.capacity());

        //setup new vertices and record their ids
        int fails = 0;
        Vector3 pnt = new Vector3();

        // fails counts removed vertices seen so far, so survivors shift down by that many:
        // removing index 2 of 5 maps 0→0, 1→1, 3→2, 4→3.
        for (int i = 0; i < vb.capacity(); i++) {
            vb.get(i, pnt);
            PickVertice pv = findPickVertice(vertices, i);

            if(pv != null){
                fails++;
                remapedIndexes.set(i, -99999);
            }else {
                int newIdx = i-fails;
                newVertices.set(newIdx, pnt);
                remapedIndexes.set(i, newIdx);
            }
        }

        // The triangles still hold old indices at this point and are rewritten through
        // remapedIndexes below.
        m.setVertices(newVertices);

        //remap triangles and record invalid ones
        Point3Buffer vx = m.getTrianglesPoint3Buffer();

        Point3 p = new Point3();

        int invalidTris = 0;

        for (int i = 0; i < vx.capacity(); i++) {
            vx.get(i, p);

            int nx = remapedIndexes.get(p.getX());
            int ny = remapedIndexes.get(p.getY());
            int nz = remapedIndexes.get(p.getZ());

            // A triangle is dropped whole as soon as any of its corners was removed.
            if(nx == -99999 || ny == -99999 || nz == -99999){
                //mark triangle for removal
                vx.set(i, -99999, -99999, -99999);
                invalidTris++;
            }else {
                vx.set(i, nx, ny, nz);
            }
        }

        System.out.println("Delete face count "+invalidTris);

        //remove invalid indexes

        NativeIntBuffer baseBuffer = vx.buffer;
        // Each marked triangle frees three ints, e.g. 8 triangles (24 ints) with 2 marked leave
        // 18.
        NativeIntBuffer newBuffer = new NativeIntBuffer(baseBuffer.capacity()-(invalidTris*3));

        int dt = 0;

        // dt counts sentinel ints skipped so far, so kept values pack to the front; marks come in
        // threes, so the kept ints still form whole triangles.
        for (int i = 0; i < baseBuffer.capacity(); i++) {
            int f = baseBuffer.get(i);
            if(f == -99999){
                dt++;
            }else {
                newBuffer.set(i-dt, f);
            }
        }
        newBuffer.dump();

        m.setTriangles(newBuffer);

    }

    /**
     * Returns the first pick with that vertex index, or null when none matches.
     */
    private static PickVertice findPickVertice(List<PickVertice> vertices, int id){
        for (int i = 0; i < vertices.size(); i++) {
            PickVertice v = vertices.get(i);
            if(v.idx == id){
                return v;
            }
        }
        return null;
    }


    //faces
    public static void removeFaces(List<Face> faces, Vertex m) {

        //make sure all removed faces are set as invalid
        Point3Buffer bx = new Point3Buffer(m.getTriangles());
        // The count drops by one per face, so each Face must name a distinct triangle for
        // newTriCount*3 to match the ints kept below.
        int newTriCount = bx.capacity();

        for (int i = 0; i < faces.size(); i++) {
            Face f = faces.get(i);

            // The face's triangleIndex addresses a whole triangle in the Point3 view, not an int
            // offset.
            bx.set(f.triangleIndex, -99999);
            newTriCount--;
        }

        //remove invalid indexes
        NativeIntBuffer index = m.getTriangles();
        NativeIntBuffer newBuffer = new NativeIntBuffer(newTriCount*3);

        int dt = 0;

        // Same packing as in removeVertices: every sentinel int is skipped and later values move
        // down by the number skipped.
        for (int i = 0; i < index.capacity(); i++) {
            int f = index.get(i);
            if(f == -99999){
                dt++;
            }else {
                newBuffer.set(i-dt, f);
            }
        }

        m.setTriangles(newBuffer);

    }
}
