/*
 * Splits a skinned mesh whose joint count reaches the GPUPlatform limit into parts, each
 * referencing few enough bones, and keeps each part's bone matrices current. parallelUpdate and
 * loadAsync index the incoming joint matrices by joint ID, then call generate, which sizes the
 * parts and calls buildPartVertex repeatedly; that method greedily claims unused triangles whose
 * bones fit and remaps them into a new registered Vertex. Build state is shared in instance
 * fields, and buildedVertex records which model the parts came from so later calls skip
 * rebuilding.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkinnedModelRenderer.Splitter;

import android.util.Log;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkeletonBone.Utils.JointMatrix;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Vector.Matrix4;
import com.valrerix.enginestable.Engines.Engine.Vector.Point3;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Vertex.Manager.VertexManager;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Engine.World.AWLL;
import com.valrerix.enginestable.Engines.Graphics.Utils.GPUPlatform;
import com.valrerix.enginestable.Engines.Native.Adapters.Point3Buffer;
import com.valrerix.enginestable.Engines.Native.Adapters.Vector2Buffer;
import com.valrerix.enginestable.Engines.Native.Adapters.Vector3Buffer;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SkinningSplitter {

    /**
     * Indexed by jointIndex, so a bone's originalID picks its matrix directly.
     */
    private JointMatrix[] orderedMatrices;
    private final List<Part> parts = new ArrayList<>();
    private int buildedJointQuantity = 0;//cache

    private Vertex buildedVertex;//cache

    private int jointsPerPart;

    private Vertex originalModel;

    private int totalTriangles, generatedTriangles;
    /**
     * One flag per source triangle, true once a part claims it; null outside a build.
     */
    private boolean[] trianglesUsed;

    private interface ProgressListener{
        void updateProgress(float progress);
    }


    public void parallelUpdate(JointMatrix[] matrices, Vertex vertex, int jointQuantity){
        int maxJoints = GPUPlatform.getMaxJointQuantity();
        // The limit itself counts as too many: with a limit of 40, exactly 40 joints split into 2
        // parts of 20 bones.
        boolean needSplitting = jointQuantity >= maxJoints;
        if(needSplitting){
            prepareOrderedMatrixes(matrices, jointQuantity);
            // A different joint count invalidates the parts even for the same vertex.
            if(buildedJointQuantity!=jointQuantity)buildedVertex = null;

            // Rebuilds only for a new, non-null vertex whose pendingRegenTBN and
            // pendingRecalculateBoundingBox flags are clear; until then the old parts stay and a
            // later call retries.
            if(buildedVertex!=vertex)if(vertex!=null)if(!vertex.pendingRegenTBN&&!vertex.pendingRecalculateBoundingBox){
                try{
                    generate(vertex, jointQuantity, maxJoints, null);

                }catch(Exception e){
                    e.printStackTrace();
                    // Dropping the partial parts and remembering the failed vertex keeps the build
                    // from being retried until the vertex or joint count changes.
                    parts.clear();
                    originalModel = null;
                    buildedVertex = vertex;
                }

            }

            // Runs on every call, rebuilt or not, so bone matrices follow the latest joint
            // matrices.
            updateRenderMatrix(jointQuantity);
        }else{
            // With no parts, requireSplittedRendering returns false.
            parts.clear();

        }
    }

    /**
     * Builds the parts once during loading, reporting progress through the AWLL listener. Null
     * vertex or matrices skip the build, but progress still reaches 1 and notifyFinish is called.
     * Unlike parallelUpdate, it sets no bone matrices.
     */
    public void loadAsync(GameObject go, JointMatrix[] matrices, Vertex vertex, int jointQuantity, AWLL listener){
        listener.setMessage("("+go.getName()+"),(SkinnedModelRenderer),(Preparing bones)");
        listener.setStepProgress(0);
        if(vertex==null){

        }else if(matrices==null){

        }else{
            int maxJoints = GPUPlatform.getMaxJointQuantity();
            boolean needSplitting = jointQuantity >= maxJoints;
            if(needSplitting){
                try{

                    prepareOrderedMatrixes(matrices, jointQuantity);

                    // Forwards the overall share of claimed triangles as step progress.
                    generate(vertex, jointQuantity, maxJoints, new ProgressListener() {
                        @Override
                        public void updateProgress(float progress) {
                            listener.setStepProgress(progress);
                        }
                    });

                }catch(Exception e){
                    e.printStackTrace();
                    originalModel = null;
                    // Clearing buildedVertex makes the next parallelUpdate call rebuild.
                    buildedVertex = null;
                }
            }else{
                parts.clear();

            }
        }

        listener.setStepProgress(1);

        listener.notifyFinish();
    }

    // Splits the model into parts that each use at most jointsPerPart bones
    private void generate(Vertex vertex, int jointQuantity, int jointQuantityImpossible, ProgressListener listener){
        // buildPartVertex reads originalModel, trianglesUsed and jointsPerPart, so they are set
        // before any part is built.
        originalModel = vertex;
        buildedJointQuantity = jointQuantity;
        trianglesUsed = new boolean[vertex.getTrianglesCount()];
        totalTriangles = vertex.getTrianglesCount();
        generatedTriangles = 0;

        parts.clear();

        // Example: 100 joints with a limit of 40 gives ceil(100/39)=3 parts of ceil(100/3)=34
        // bones each.
        int partsQuantity = (int) Mathf.ceil((float) jointQuantity/(float) (jointQuantityImpossible-1));

        // Even spreading never exceeds limit minus one bones per part, since partsQuantity is at
        // least jointQuantity/(limit-1).
        jointsPerPart = (int) Mathf.ceil((float) jointQuantity/(float) partsQuantity);

        for(int i=0;i<partsQuantity;i++){
            Part p = new Part();
            parts.add(p);
            try{
                buildPartVertex(i, p, listener);

            }catch(InvalidPartException e){
                // A part that claims no triangle is dropped and planning stops, since later parts
                // would face the same unclaimed set.
                parts.remove(p);
                break;
            }
        }

        // Extra parts are added until every triangle is claimed; if one claims nothing, the loop
        // ends and the leftover triangles belong to no part.
        while(hasTrianglesNotSetted()){
            Part p = new Part();
            parts.add(p);
            try{
                buildPartVertex(parts.size()-1, p, listener);

            }catch(InvalidPartException e){
                parts.remove(p);
                break;
            }
        }

        trianglesUsed = null;

        // Marking the vertex built makes parallelUpdate skip rebuilding it.
        buildedVertex = vertex;
    }

    /**
     * Resizing drops buildedVertex, forcing a rebuild. Null entries and negative jointIndex values
     * are skipped, leaving the slot's previous contents.
     */
    private void prepareOrderedMatrixes(JointMatrix[] matrices, int jointQuantity){
        if(orderedMatrices==null||orderedMatrices.length!=jointQuantity){
            orderedMatrices = new JointMatrix[jointQuantity];
            buildedVertex = null;
        }


        for(int i=0;i<matrices.length;i++){
            JointMatrix m = matrices[i];
            if(m!=null)if(m.jointIndex>=0) orderedMatrices[m.jointIndex] = m;
        }

    }

    private void updateRenderMatrix(int jointQuantity){
        for(int i=0;i<parts.size();i++){
            Part p = parts.get(i);
            for(int j=0;j<p.boneCount();j++){
                Bone b = p.boneAtIndex(j);
                // IDs beyond the array get identity and are logged; a missing matrix also falls
                // back to identity.
                if(b.originalID<orderedMatrices.length){
                    JointMatrix jm = orderedMatrices[b.originalID];
                    // Stores the JointMatrix's own array, not a copy, so later writes into it
                    // reach the bone.
                    if(jm!=null) b.renderMatrix = jm.matrix;
                    else b.renderMatrix = Matrix4.getIdentityMatrix();


                }else{
                    b.renderMatrix = Matrix4.getIdentityMatrix();
                    Log.e("SkinningSplitter", "Invalid bone index, bigger than array at SkinningSplitter (id:" + b.originalID + " , jointQuantity:" + jointQuantity + ", orderedMatrices.length:" + orderedMatrices.length + ")");
                }
            }
        }
    }


    private boolean hasTrianglesNotSetted(){
        if(trianglesUsed==null) return false;

        for(int i=0;i<trianglesUsed.length;i++){
            if(!trianglesUsed[i])return true;
        }
        return false;
    }


    /**
     * Scratch objects reused by every buildPartVertex call, so one instance must not build on two
     * threads at once.
     */
    private final Vector3 tmpVec3 = new Vector3();
    private final Vector2 tmpVec2 = new Vector2();
    private final Point3 tmpPoint3 = new Point3();

    private void buildPartVertex(int partIndex, Part part, ProgressListener listener){
        Vertex vertex = new Vertex();
        part.vertex = vertex;
        part.releaseBuildData();

        Point3 tri = tmpPoint3;

        int triCount = originalModel.getTrianglesCount();

        // Greedy pass: each unclaimed triangle is taken in index order if all its bones fit beside
        // those already in the part.
        for(int i=0;i<triCount;i++){
            if(trianglesUsed[i]) continue;

            originalModel.getTriangleAt(i, tri);

            boolean success = true;
            try{
                // Bones added for an earlier vertex stay in the part even when a later vertex hits
                // the cap and the triangle is skipped.
                propagateBones(tri.x, part);
                propagateBones(tri.y, part);
                propagateBones(tri.z, part);

            }catch(MaxBonesPerPartReachedException e){
                success = false;
            }

            if(!success) continue;

            {
                // Checks that all nine joint references are now in the part; a failure escapes
                // generate as a RuntimeException.
                int v = tri.x;
                for(int j=0;j<3;j++){
                    int b = getBoneIndexOfVertice(v, j);
                    if(!part.hasBoneWithOriginalID(b)) throw new RuntimeException("Failed vertice "+v+" with bone "+b+" at offset "+j);
                }
            }
            {
                int v = tri.y;
                for(int j=0;j<3;j++){
                    int b = getBoneIndexOfVertice(v, j);
                    if(!part.hasBoneWithOriginalID(b)) throw new RuntimeException("Failed vertice "+v+" with bone "+b+" at offset "+j);
                }
            }
            {
                int v = tri.z;
                for(int j=0;j<3;j++){
                    int b = getBoneIndexOfVertice(v, j);
                    if(!part.hasBoneWithOriginalID(b)) throw new RuntimeException("Failed vertice "+v+" with bone "+b+" at offset "+j);
                }
            }

            trianglesUsed[i] = true;
            generatedTriangles++;

            {
                PendingTriangle pt = new PendingTriangle();
                pt.tri = i;
                pt.v0 = tri.x;
                pt.v1 = tri.y;
                pt.v2 = tri.z;

                part.pendingTriangles.add(pt);

                part.appendPendingVertice(pt.v0);
                part.appendPendingVertice(pt.v1);
                part.appendPendingVertice(pt.v2);
            }

            // Progress is global: 250 of 1000 triangles claimed reports 0.25 whichever part
            // claimed them.
            if(listener!=null) listener.updateProgress(((float) generatedTriangles)/(float)totalTriangles);
        }


        // Happens when no unclaimed triangle fits, e.g. a triangle needing more distinct bones
        // than jointsPerPart.
        if(part.pendingTriangles.isEmpty()) throw new InvalidPartException("Failed");



        Vector3Buffer vertices = new Vector3Buffer(part.verticesCount());
        Vector3Buffer normals = new Vector3Buffer(part.verticesCount());
        Vector3Buffer joints = new Vector3Buffer(part.verticesCount());
        Vector3Buffer weights = new Vector3Buffer(part.verticesCount());
        Vector2Buffer uvs = new Vector2Buffer(part.verticesCount());

        Point3Buffer triangles = new Point3Buffer(part.pendingTriangles.size());

        for(int i=0;i<part.pendingTriangles.size();i++){
            PendingTriangle pt = part.pendingTriangles.get(i);
            PendingVertice v0 = part.findVertice(pt.v0);
            PendingVertice v1 = part.findVertice(pt.v1);
            PendingVertice v2 = part.findVertice(pt.v2);

            // Rewrites to compact indices: if source triangle (812, 40, 813) is the part's first,
            // it becomes (0, 1, 2).
            triangles.set(i, v0.newIndex, v1.newIndex, v2.newIndex);
        }

        for(int i=0;i<part.verticesCount();i++){
            PendingVertice pv = part.verticeAtIndex(i);

            int oi = pv.originalIndex;
            vertices.set(i, originalModel.getVerticeAt(oi, tmpVec3));
            // Weights are copied unchanged; they pair with joint slots by position, which the
            // remap below keeps.
            weights.set(i, originalModel.getWeightsAt(oi, tmpVec3));
            try{
                // A model lacking normals or UVs throws IndexOutOfBoundsException here; the entry
                // is left as the buffer created it.
                normals.set(i, originalModel.getNormalAt(oi, tmpVec3));
            }catch(IndexOutOfBoundsException e){}
            try{
                uvs.set(i, originalModel.getUVAt(oi, tmpVec2));
            }catch(IndexOutOfBoundsException e){}

            {
                originalModel.getJointsAt(oi, tmpVec3);

                int j1 = (int) tmpVec3.x;
                int j2= (int) tmpVec3.y;
                int j3 = (int) tmpVec3.z;

                // Original joint IDs become compact bone IDs: if bone 57 was added first and 12
                // second, joints (57, 12, 57) become (0, 1, 0).
                tmpVec3.x = part.boneWithOriginalID(j1).newID;
                tmpVec3.y = part.boneWithOriginalID(j2).newID;
                tmpVec3.z = part.boneWithOriginalID(j3).newID;

                joints.set(i, tmpVec3);
            }
        }


        vertex.setVertices(vertices);
        vertex.setNormals(normals);
        vertex.setJoints(joints);
        vertex.setWeights(weights);
        vertex.setUVs(uvs);

        vertex.setTriangles(triangles);

        vertex.apply();

        // Registers the finished Vertex under a random name.
        VertexManager.addVertex(StringUtils.randomUUID(), vertex);

        part.releaseBuildData();
    }

    /**
     * Ensures the part holds all three bones of one vertex, adding missing ones until
     * jointsPerPart is reached; a repeated bone adds nothing. A negative ID throws an unchecked
     * exception that buildPartVertex does not catch.
     */
    private void propagateBones(int vertice, Part part)throws MaxBonesPerPartReachedException{
        for(int j=0;j<3;j++){
            int b = getBoneIndexOfVertice(vertice, j);

            if(b<0){
                throw new RuntimeException("Vertice "+vertice+" bone "+b+" offset "+j);
            }

            if(!part.hasBoneWithOriginalID(b)){
                // The cap is checked before adding, so a part never exceeds jointsPerPart bones.
                if(part.boneCount()>=jointsPerPart){
                    throw new MaxBonesPerPartReachedException();
                }else{
                    Bone ob = new Bone();
                    ob.originalID = b;
                    part.addBone(ob);

                    if(!part.hasBoneWithOriginalID(b)) throw new RuntimeException("Failed to write");
                }


            }
        }

    }

    private static final List<Reference> references = new ArrayList<>();

    private static class Reference{

    }

    public static void update(){
        for(int i=0;i<references.size();i++){
            Reference r = references.get(i);
        }
    }

    /**
     * Offsets 0 to 2 pick the first, second or third joint slot; anything else throws.
     */
    private int getBoneIndexOfVertice(int vertice, int offset){
        switch (offset){
            case 0:{
                return getBoneIndex1OfVertice(vertice);
            }
            case 1:{
                return getBoneIndex2OfVertice(vertice);
            }
            case 2:{
                return getBoneIndex3OfVertice(vertice);
            }
            default:{
                throw new IllegalArgumentException();
            }
        }
    }
    /**
     * The float joint value is truncated toward zero.
     */
    private int getBoneIndex1OfVertice(int vertice){
        return (int) originalModel.getJoints1At(vertice);
    }
    private int getBoneIndex2OfVertice(int vertice){
        return (int) originalModel.getJoints2At(vertice);
    }
    private int getBoneIndex3OfVertice(int vertice){
        return (int) originalModel.getJoints3At(vertice);
    }

    /**
     * True once parts exist; parts are cleared when the joint count is under the limit.
     */
    public boolean  requireSplittedRendering() {
        return !parts.isEmpty();
    }

    public int partsCount(){
        return parts.size();
    }

    public Part partAt(int index){
        return parts.get(index);
    }

}
