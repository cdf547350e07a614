/*
 * Merges vertices that share a position. The first pass groups every vertex index under the first
 * earlier vertex with an equal position, numbering groups in order of first appearance. The vertex
 * buffer is replaced by one position per group, then each triangle index is rewritten in place to
 * its group number. The index buffer keeps its length, so a triangle whose corners merge stays in
 * it as a degenerate triangle.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Modeller.Utils;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Native.Adapters.Vector3Buffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeIntBuffer;
import com.valrerix.enginestable.Engines.Native.BufferUtils;

import java.util.LinkedList;
import java.util.List;

public class VertexOperations {

    /**
     * Each vertex scans all groups made so far and each triangle index scans all groups and their
     * members, so the cost grows quadratically with the vertex count.
     */
    public static void removeDoubles(Vertex vertex){
        Vector3Buffer vb = vertex.getVerticesVector3Buffer();
        List<VerticeFind> evl = new LinkedList<>();

        Vector3 vpos = new Vector3();

        for (int i = 0; i < vb.capacity(); i++) {
            vb.get(i, vpos);

            VerticeFind ef = findVerticeByPosition(evl, vpos);
            if(ef != null){
                //already defined this vertice
                ef.originalVertices.add(new EqualVertice(i));
            }else {
                //define as a new vertice
                VerticeFind vs = new VerticeFind();
                // A clone is stored because vpos is overwritten by the next read.
                vs.ver = vpos.clone();
                // The group number equals its position in evl, which is also its slot in the new
                // buffer: positions A, B, A give groups A=0 and B=1, so old indices map 0→0, 1→1,
                // 2→0.
                vs.newIndex = evl.size();
                vs.originalVertices.add(new EqualVertice(i));
                evl.add(vs);
            }
        }

        //now remake the buffers
        Vector3Buffer newBuffers = BufferUtils.createVector3Buffer(evl.size());

        for (int i = 0; i < newBuffers.capacity(); i++) {
            newBuffers.set(i, evl.get(i).ver);
        }

        vertex.setVertices(newBuffers);

        //step 2: remake triangles
        NativeIntBuffer nib = vertex.getTriangles();
        for (int i = 0; i < nib.capacity(); i++) {
            //[x - y - z] on a triangle
            int trivalue = nib.get(i);

            // trivalue is an old vertex index; only an index that no group holds, i.e. one outside
            // the old vertex buffer, is written as -1.
            VerticeFind ed = findVerticeToOriginalIndex(evl, trivalue);
            if(ed != null){
                nib.set(i, ed.newIndex);
            }else {
                //this should never happen
                nib.set(i, -1);
            }
        }

    }

    private static VerticeFind findVerticeByPosition(List<VerticeFind> vl, Vector3 vertice){

        for (int i = 0; i < vl.size(); i++) {
            VerticeFind ev = vl.get(i);
            if(ev.ver.equally(vertice)){
                return ev;
            }
        }

        return null;
    }

    private static VerticeFind findVerticeToOriginalIndex(List<VerticeFind> vl, int originalIndex){
        for (int i = 0; i < vl.size(); i++) {
            VerticeFind ev = vl.get(i);
            for (int l = 0; l < ev.originalVertices.size(); l++) {
                EqualVertice ve = ev.originalVertices.get(l);
                if(ve.index == originalIndex){
                    return ev;
                }
            }
        }
        return null;
    }

    /**
     * One merged vertex: its position, its index in the new buffer, and every old index folded
     * into it.
     */
    static class VerticeFind{
        public Vector3 ver;
        public int newIndex;
        public List<EqualVertice> originalVertices;

        public VerticeFind(){
            originalVertices = new LinkedList<>();
        }
    }

    /**
     * Holds one old vertex index that belongs to a merged group.
     */
    static class EqualVertice{
        public int index;

        public EqualVertice(int index) {
            this.index = index;
        }
    }



}
