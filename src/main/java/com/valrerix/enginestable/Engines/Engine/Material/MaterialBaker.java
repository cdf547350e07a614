/*
 * Merges a material's static model renderers into one world-space mesh for static batching. On
 * each update call it compares the qualifying renderers with the matrix and mesh recorded at the
 * last bake. A difference, a changed count or the retry timer snapshots them into genModelrenderes
 * and queues genData on MaterialBakeQueue's thread. genData transforms and concatenates the meshes
 * into a new Vertex and hands it back through pendingVertex and pendingVertexB; the next update
 * swaps it in as bakedVertex. bakeRunning stays set from queueing until that swap, and while a
 * bake is in place and nothing is rebaked, qualifying renderers are hidden and removed from the
 * material's frame list.
 */
package com.valrerix.enginestable.Engines.Engine.Material;

import android.opengl.Matrix;

import com.valrerix.enginestable.Activities.Editor.Tasks.AbsCallBacks;
import com.valrerix.enginestable.Activities.Editor.Tasks.EditorTask;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion;
import com.valrerix.enginestable.Engines.Engine.Time;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeIntBuffer;
import com.valrerix.enginestable.Engines.Native.BufferUtils;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.MatrixUtils;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;
import com.jme3.math.Matrix4f;
import com.jme3.math.Vector3f;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class MaterialBaker {

    /**
     * Built on the first getMatrix call and returned as the same array on every later call.
     */
    private float[] matrix;

    /**
     * The merged mesh now in use; null when no bake is in place or a rebake has started.
     */
    public Vertex bakedVertex;
    /**
     * Written by the bake thread and meaningful only while pendingVertexB is true; null after a
     * failed bake.
     */
    public Vertex pendingVertex;
    /**
     * Set by the bake thread after pendingVertex is written; update reads it first, so the atomic
     * write and read make the new vertex visible to the thread calling update.
     */
    public final AtomicBoolean pendingVertexB = new AtomicBoolean();

    /**
     * True from the moment a bake is queued until update consumes its result; while true, update
     * skips all checking, so genModelrenderes is not rebuilt under the running bake.
     */
    public final AtomicBoolean bakeRunning = new AtomicBoolean();

    /**
     * Snapshot per renderer of the matrix, rotation and mesh that genData merges; it is rebuilt on
     * each rebake and emptied by clear.
     */
    public final HashMap<ModelRenderer, RendererBake> genModelrenderes = new HashMap<>();
    /**
     * Scratch list so renderers are removed from the material only after the indexed scan over its
     * frame list finishes.
     */
    public final List<ModelRenderer> removeMR = new ArrayList<>();

    public int bakedCount = 0; //Amount of modelrenderes baked
    public int pendingBakeCount = 0; //Amount of pending modelrenderes data on re-bake

    /**
     * Seconds of unscaled time left before a retry while no active bake exists; it starts at 0, so
     * the first update with no bake rebakes at once and later retries come every 2 seconds.
     */
    public float regenTimeOut = 0;

    /**
     * A renderer qualifies only if it is rendering, its object is not garbage, is static or
     * forced, is not an editor object, and has static batching enabled.
     */
    private boolean checkRenderer(ModelRenderer modelRenderer){
        return modelRenderer != null && modelRenderer.allowRender && ObjectUtils.notGarbage(modelRenderer.gameObject) && modelRenderer.gameObject.transform.isStaticOrForced() && !modelRenderer.gameObject.isEditor() && !modelRenderer.disableStaticBatching;
    }

    public void update(Material material){
        // Takes over a finished bake, or a failed one whose pendingVertex is null, which leaves
        // bakedVertex null so the retry timer takes over.
        if(pendingVertexB.get()){
            if(bakedVertex != null) bakedVertex.removeLink(material);

            bakedVertex = pendingVertex;
            bakedCount = pendingBakeCount;
            pendingVertex = null;

            pendingVertexB.set(false);
            bakeRunning.set(false);
        }

        // Nothing is checked while a bake is queued or running.
        if(!bakeRunning.get()){

            boolean rebake = false;
            int statucsCount = 0;

            // Counts qualifying renderers whose render matrix and mesh still match what was
            // recorded at the last bake; the first mismatch forces a rebake and stops the count.
            if(hasActiveBake()){

                if(bakedVertex != null) bakedVertex.update();

                for(int os = 0; os<material.frameMRCount(); os++){
                    ModelRenderer modelRenderer = material.frameMRAt(os);
                    if(checkRenderer(modelRenderer)){
                        com.valrerix.enginestable.Engines.Engine.Vertex.Vertex currentVertex = modelRenderer.getVertex();

                        if(!MatrixUtils.equals(modelRenderer.staticBatchingMatrix, modelRenderer.getRenderMatrix()) || modelRenderer.staticBatchingVertex != currentVertex){
                            rebake = true;
                            break;
                        }
                        statucsCount++;
                    }
                }
            }else{
                // No bake is in place or one is still running, so statucsCount stays 0 and a
                // rebake happens only when the timer runs out.
                regenTimeOut-= Time.getUnscaledDeltaTime();

                if (regenTimeOut <= 0) {
                    regenTimeOut = 2;
                    rebake = true;
                }
            }

            // Fewer than two unchanged static renderers and no rebake due: the bake is dropped and
            // the renderers are drawn individually.
            if(statucsCount < 2 && !rebake){
                if(bakedVertex != null) bakedVertex.removeLink(material);
                clear();
            }else{
                // A renderer has started or stopped qualifying since the last bake, for example
                // bakedCount 5 against 4 now matching.
                if(!rebake && bakedCount != statucsCount){
                    rebake = true;
                }

                if(rebake){
                    // clear zeroes the stored matrices of the previous set, so a renderer that
                    // leaves the set mismatches on its next comparison if it qualifies again.
                    if(bakedVertex != null) bakedVertex.removeLink(material);
                    clear();

                    pendingBakeCount = 0;

                    for(int os = 0; os<material.frameMRCount(); os++){
                        ModelRenderer modelRenderer = material.frameMRAt(os);
                        if(checkRenderer(modelRenderer)){
                            com.valrerix.enginestable.Engines.Engine.Vertex.Vertex currentVertex = modelRenderer.getVertex();

                            // Records the current matrix and mesh that later updates compare
                            // against to detect changes.
                            MatrixUtils.copy(modelRenderer.getRenderMatrix(), modelRenderer.staticBatchingMatrix);
                            modelRenderer.staticBatchingVertex = currentVertex;

                            genModelrenderes.put(modelRenderer, new RendererBake(
                                    modelRenderer.staticBatchingMatrix, modelRenderer.gameObject.transform.getGlobalRotation().clone(), currentVertex
                            ));
                            pendingBakeCount++;

                        }
                    }

                    // A bake is queued only for three or more renderers; with exactly two, the old
                    // bake is cleared and nothing replaces it, so bakedVertex stays null and the
                    // 2-second retry path runs.
                    if(pendingBakeCount > 2){
                        // Set before queueing so the next update does not start a second bake
                        // while this one waits in the queue.
                        bakeRunning.set(true);

                        MaterialBakeQueue.add(new BakeQueue() {
                            @Override
                            public void execute() {

                                // Progress label for the editor, built from the material's file
                                // name and the percentage genData updates.
                                EditorTask task = new EditorTask(new AbsCallBacks() {
                                    @Override
                                    public String refresh() {

                                        String name = StringUtils.getFileName(material.file, true);
                                        if (name == null || name.isEmpty()) name = "models";

                                        //Auto-remover de "Material" ou "Materials" do nome
                                        name = name.replaceAll("(?i)materials", "");
                                        // Runs after the plural is removed so "Materials" goes
                                        // whole instead of leaving a stray "s".
                                        name = name.replaceAll("(?i)material", "");

                                        // Names of 11 or more characters are cut to their first
                                        // 10, minus one trailing space, plus "..", so
                                        // "ForestGroundTiles" shows as "ForestGrou..".
                                        if (name.length() >= 11) {
                                            name = name.substring(0, 10);
                                            if (name.endsWith(" ")) name = name.substring(0, name.length() - 1);
                                            name += "..";
                                        }

                                        return "Baking " + name + " " + bakeGenPercentage.get() + "%";
                                    }
                                });

                                try{
                                    genData(material);
                                }catch (Exception e){
                                    e.printStackTrace();

                                    // Publishing a null result still lets update clear
                                    // bakeRunning; without it, update would stay blocked on this
                                    // bake.
                                    pendingVertex = null;
                                    pendingVertexB.set(true);

                                    task.callbacks = new AbsCallBacks() {
                                        @Override
                                        public String refresh() {
                                            return "Bake failed";
                                        }
                                    };
                                    task.setDestroyTime(1);
                                    return;
                                }

                                task.callbacks = new AbsCallBacks() {
                                    @Override
                                    public String refresh() {

                                        String name = StringUtils.getFileName(material.file, true);

                                        // With no file name, the success label falls back to a
                                        // generic text instead of using "models".
                                        if (name == null || name.isEmpty()) {
                                            return "Bake success";
                                        }

                                        //Auto-remover de "Material" ou "Materials" do nome
                                        name = name.replaceAll("(?i)materials", "");
                                        name = name.replaceAll("(?i)material", "");

                                        if (name.length() >= 11) {
                                            name = name.substring(0, 10);
                                            if (name.endsWith(" ")) name = name.substring(0, name.length() - 1);
                                            name += "..";
                                        }

                                        return "Bake " + name + " success";
                                    }
                                };
                                task.setDestroyTime(1);
                            }
                        });
                    }
                }

                // Runs only when a bake is in place and none was just queued; rebaking clears
                // bakedVertex, so renderers stay visible until the new mesh is swapped in.
                if(!rebake && hasRenderableBake()){
                    for(int os = 0; os<material.frameMRCount(); os++){
                        ModelRenderer modelRenderer = material.frameMRAt(os);
                        if(checkRenderer(modelRenderer)){
                            // Hidden renderers fail checkRenderer from now on, as allowRender is
                            // part of that test.
                            modelRenderer.allowRender = false;
                            removeMR.add(modelRenderer);
                        }
                    }

                    for(int i = 0; i<removeMR.size(); i++){
                        material.removeFrameMR(removeMR.get(i));
                    }
                    removeMR.clear();
                }
            }
        }
    }

    /**
     * Progress from 0 to 100, written by the bake thread and read by the progress label.
     */
    private final AtomicInteger bakeGenPercentage = new AtomicInteger();

    /**
     * Runs on the bake thread in two passes over genModelrenderes: the first adds up buffer sizes,
     * the second fills them and publishes the result through pendingVertex.
     */
    private void genData(Material material){
        Vertex v = new Vertex();
        v.addLink(material);

        int modelrendererCount = 0;
        int verticesMax = 0;
        int uvMax = 0;
        int trianglesMax = 0;

        // A failure reading one mesh's sizes is logged and that size is left out of the total.
        for(java.util.Map.Entry<ModelRenderer, RendererBake> entry : genModelrenderes.entrySet()){
            modelrendererCount++;

            Vertex vertex = entry.getValue().vertex;

            try{
                if(vertex.getVertices() != null) verticesMax+=vertex.getVertices().capacity();
            }catch (Exception e){
                e.printStackTrace();
            }

            try{
                if(vertex.getTriangles() != null) trianglesMax+=vertex.getTriangles().capacity();
            }catch (Exception e){
                e.printStackTrace();
            }

            try{
                if(vertex.getNormals() != null) vertex.getNormals().capacity();
            }catch (Exception e){
                e.printStackTrace();
            }

            try{
                // UVs are written as exactly one pair per vertex, capped or padded below.
                if(vertex.getVertices() != null) uvMax+=vertex.getVertices().capacity() / 3 * 2;
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        // One normal is written per vertex, so the normals buffer gets the same float count as the
        // positions.
        NativeFloatBuffer verticesBuffer = BufferUtils.createNativeFloatBuffer(verticesMax);
        NativeFloatBuffer normaleBuffer = BufferUtils.createNativeFloatBuffer(verticesMax);
        NativeFloatBuffer uvBuffer = BufferUtils.createNativeFloatBuffer(uvMax);
        NativeIntBuffer trianglesBuffer = BufferUtils.createNativeIntBuffer(trianglesMax);

        bakeGenPercentage.set(0);

        int modelrendererCurrent = 0;
        int verticeGlobalIndex = 0;

        for(java.util.Map.Entry<ModelRenderer, RendererBake> entry : genModelrenderes.entrySet()){
            modelrendererCurrent++;

            RendererBake rendererBake = entry.getValue();

            Vertex vertex = rendererBake.vertex;

            // verticeGlobalIndex counts floats already written, so dividing by 3 gives the first
            // vertex index of this mesh; after a first mesh of 100 vertices (300 floats), the
            // second mesh's indices are shifted by 100.
            int verticeRenderIndexOffset = verticeGlobalIndex / 3;

            float[] wMtx = rendererBake.matrix;
            Matrix4f worldMTX = new Matrix4f(wMtx);

            Matrix4f rotationNormalWorld = new Matrix4f();
            rotationNormalWorld.loadIdentity();
            // Rotation-only matrix, so normals ignore translation and scale; they are renormalised
            // after transforming.
            rotationNormalWorld.setTransform(new Vector3f(0, 0, 0), new Vector3f(1f, 1f, 1f), rendererBake.rotation.toQuaternionJME3().toRotationMatrix());

            //Vertices copy with offsets
            NativeFloatBuffer vertices = vertex.getVertices();
            vertices.position(0);
            Vector3f v3f = new Vector3f();

            NativeFloatBuffer normals = null;

            if(vertex.getNormals() != null){
                normals = vertex.getNormals();
                normals.position(0);
            }

            Vector3f n3f = new Vector3f();
            int vertexCount = vertices.capacity() / 3;
            for(int i = 0; i<vertices.capacity(); i+=3){
                v3f.x = vertices.get(i);
                v3f.y = vertices.get(i+1);
                v3f.z = vertices.get(i+2);

                //Multiplication
                v3f = worldMTX.mult(v3f, v3f);

                verticesBuffer.put(v3f.x);
                // Advances by three in all per vertex, keeping verticeGlobalIndex equal to the
                // floats written to verticesBuffer.
                verticeGlobalIndex++;
                verticesBuffer.put(v3f.y);
                verticesBuffer.put(v3f.z);
                verticeGlobalIndex+=2;

                // A mesh with no normals, or with fewer normals than vertices, throws here and
                // gets an up normal (0, 1, 0) instead, so the normals buffer always stays aligned
                // with the positions.
                try{
                    n3f.x = normals.get(i);
                    n3f.y = normals.get(i+1);
                    n3f.z = normals.get(i+2);

                    n3f = rotationNormalWorld.mult(n3f, n3f);
                    n3f.normalizeLocal();
                }catch (Exception | Error e){
                    System.out.println("Normal failed at vertices buffer and normals buffer");
                    n3f.set(0, 1f, 0);
                }

                normaleBuffer.put(n3f.x);
                normaleBuffer.put(n3f.y);
                normaleBuffer.put(n3f.z);
            }

            //Indexes copy
            NativeIntBuffer triangles = vertex.getTriangles();
            for(int i = 0; i<triangles.capacity(); i++){
                // Indices are shifted so they point at this mesh's vertices inside the merged
                // buffer.
                trianglesBuffer.put(triangles.get(i)+verticeRenderIndexOffset);
            }

            //Uvs
            NativeFloatBuffer uvs = vertex.getUVs();
            if(uvs != null) uvs.position(0);
            int uvCapacity = uvs != null ? uvs.capacity() : 0;

            // Number of vertices with no UV pair; 100 vertices with 150 UV floats (75 pairs) gives
            // 25, and no UV buffer at all gives 100.
            int dif = uvCapacity / 2 < vertexCount ? vertexCount - uvCapacity / 2 : 0;

            int x = 0;

            for(int i = 0; i<uvCapacity; i+=2){
                uvBuffer.put(uvs.get(i));
                uvBuffer.put(uvs.get(i+1));
                x++;
                // Caps the copy at one pair per vertex; 240 UV floats (120 pairs) for 100 vertices
                // stop after 100 pairs.
                if(x >= vertexCount) break;
            }

            if(dif > 0){
                //Pad missing UVs with zeros
                System.out.println("MATERIAL BAKE EXTRA UVS "+dif);
                // Pads with zero pairs so every mesh adds exactly vertexCount UV pairs, matching
                // the uvMax sizing.
                while(dif > 0){
                    uvBuffer.put(0f);
                    uvBuffer.put(0f);
                    dif--;
                }
            }

            // Fraction of renderers merged so far; the third of four gives 75.
            float percentage = (float)(modelrendererCurrent) / (float)(modelrendererCount);
            bakeGenPercentage.set((int)(percentage*100));
        }

        // Each buffer is rewound to 0 after writing before it is handed to the new vertex.
        verticesBuffer.position(0);
        v.setVertices(verticesBuffer);

        normaleBuffer.position(0);
        v.setNormals(normaleBuffer);

        uvBuffer.position(0);
        v.setUVs(uvBuffer);

        trianglesBuffer.position(0);
        v.setTriangles(trianglesBuffer);

        v.getBoundingBox();
        v.getBoundingSize();

        v.generateTBN();

        // pendingVertex is written before the flag, so update never takes a vertex that is only
        // half published.
        pendingVertex = v;
        pendingVertexB.set(true);
    }

    /**
     * Releases the baked mesh reference, which callers detach from the material beforehand, and
     * zeroes each snapshotted renderer's stored matrix so its next comparison differs.
     */
    public void clear(){
        if(bakedVertex != null){
            bakedVertex = null;
        }

        if(!genModelrenderes.isEmpty()){
            for(java.util.Map.Entry<ModelRenderer, RendererBake> entry : genModelrenderes.entrySet()){
                ModelRenderer modelRenderer = entry.getKey();
                Arrays.fill(modelRenderer.staticBatchingMatrix, 0f);
            }

            genModelrenderes.clear();
        }
    }

    public float[] getMatrix(){
        if(matrix == null){
            matrix =new float[16];
            Matrix.setIdentityM(matrix, 0);
            MatrixUtils.translate(matrix, 0f);
            MatrixUtils.rotate(matrix, Quaternion.identity());
            MatrixUtils.scale(matrix, 1f);
        }

        return matrix;
    }

    /**
     * True only while a bake is in place and no new one is queued or running; update uses it to
     * choose between change checks and the retry timer.
     */
    public boolean hasActiveBake(){
        return bakedVertex != null && !bakeRunning.get();
    }

    /**
     * Unlike hasActiveBake, this ignores bakeRunning.
     */
    public boolean hasRenderableBake(){
        return bakedVertex != null;
    }
}
