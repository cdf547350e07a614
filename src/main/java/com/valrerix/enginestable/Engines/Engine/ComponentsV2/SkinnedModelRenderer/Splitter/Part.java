/*
 * Collects one sub-mesh's bones and, during a build, the triangles and vertices it claims. Bones
 * and vertices each sit in a list plus a map keyed by original index, so lookups by original ID
 * are direct while list positions give the compact IDs used in the part's own Vertex.
 * SkinningSplitter fills the pending data, reads it to build the Vertex, then releases it; bones
 * and Vertex stay for rendering.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkinnedModelRenderer.Splitter;

import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Part {
    Vertex vertex;
    private final List<Bone> boneList = new ArrayList<>();
    private final Map<Integer, Bone> boneMap = new HashMap<>();
    private int boneCount;

    final List<PendingTriangle> pendingTriangles = new ArrayList<>();
    private final Map<Integer, PendingVertice> pendingVertices = new HashMap<>();
    private final List<PendingVertice> pendingVerticeList = new ArrayList<>();



    public void addBone(Bone bone){
        // Duplicates are rejected so each original joint maps to exactly one compact slot.
        if(hasBoneWithOriginalID(bone.originalID)) throw new RuntimeException("duplicate of "+bone.originalID);
        // newID is the list position before insertion, so IDs run 0, 1, 2 in insertion order.
        bone.newID = boneList.size();
        boneList.add(bone);
        boneMap.put(bone.originalID, bone);
        boneCount++;
    }

    public int boneCount(){
        return boneCount;
    }
    public Bone boneAtIndex(int index){
        return boneList.get(index);
    }


    public boolean hasBoneWithOriginalID(int id){
        return boneMap.containsKey(id);
    }

    public Bone boneWithOriginalID(int id){
        Bone bone = boneMap.get(id);
        if(bone == null) throw new BoneNotFoundException("Bone "+id+" was not found");

        return bone;
    }


    public void appendPendingVertice(int originalIndex){
        // A vertex shared by several claimed triangles is stored once; its first occurrence fixes
        // its newIndex.
        if(pendingVertices.containsKey(originalIndex)) return;

        PendingVertice v = new PendingVertice();
        v.originalIndex = originalIndex;
        v.newIndex = pendingVerticeList.size();
        pendingVertices.put(originalIndex, v);
        pendingVerticeList.add(v);
    }

    public PendingVertice findVertice(int originalIndex){
        PendingVertice v = pendingVertices.get(originalIndex);
        if(v==null) throw new RuntimeException();
        return v;
    }


    public int verticesCount(){
        return pendingVerticeList.size();
    }

    public PendingVertice verticeAtIndex(int index){
        return pendingVerticeList.get(index);
    }


    /**
     * Only per-build scratch data is dropped; bones and vertex are kept.
     */
    public void releaseBuildData(){
        pendingTriangles.clear();

        pendingVertices.clear();
        pendingVerticeList.clear();
    }

    public Vertex getVertex() {
        return vertex;
    }

    public List<Bone> getBoneList() {
        return boneList;
    }
}
