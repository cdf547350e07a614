/*
 * Merges the meshes of several ModelRenderers into one combined Vertex, writing each mesh's
 * positions and normals already transformed by its render matrix, so the group can be drawn from
 * one set of buffers. Each call to update or updateAsync first runs workBakeRenderers, which
 * compares the renderer list with cached BakeData entries and sets regenBake for a full rebuild or
 * updateBake for an in-place rewrite of moved meshes. regenBake lays out per-renderer offsets and
 * fills new buffers, while updateBake reuses those offsets. updateAsync hands either job to
 * BatchingQueue and coordinates with readers through asyncWorking and bakeFinished. Batched
 * renderers get allowRender cleared, and VBOs switched off during a bake are switched back on
 * after enough unchanged calls.
 */
package com.valrerix.enginestable.Engines.Engine.Batching;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.Material.BakeQueue;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeIntBuffer;
import com.valrerix.enginestable.Engines.Native.BufferUtils;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.MatrixUtils;
import com.jme3.math.Matrix4f;
import com.jme3.math.Vector3f;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class VertexBatching {

    /**
     * Number of consecutive calls without a rebuild or update after which activateVBOs turns VBOs
     * back on; after a rebuild the counter restarts at 0 and reaches 5 on the fifth quiet call.
     */
    public static final int REACTIVATE_VBOS_AFTER_FRAMES = 5;
    /**
     * Entries in build order; regenBake places renderers in the combined buffers in this order, so
     * adding or removing an entry shifts later offsets, which is why workBakeRenderers requests a
     * rebuild in both cases.
     */
    private final List<BakeData> bakeDataList = new ArrayList<>();
    /**
     * Scratch list filled during workBakeRenderers with entries whose renderer left the list, and
     * emptied at the end of that method.
     */
    private final List<BakeData> deleteBakeDataList = new ArrayList<>();
    /**
     * Finds the cached entry of a renderer; kept in step with bakeDataList on every add and
     * delete.
     */
    private final Map<ModelRenderer, BakeData> bakeDataMap = new HashMap<>();
    /**
     * Combined mesh; null until the first rebuild and again after the renderer count drops below
     * three.
     */
    private Vertex bakeVertex = null;

    /**
     * Rebuild progress from 0 to 100, written by regenBake as it copies each entry.
     */
    private final AtomicInteger bakeGenPercentage = new AtomicInteger();

    /**
     * Scratch objects reused for every transformed position and normal by both regenBake and
     * updateBake, so no object is allocated per vertex.
     */
    private final Matrix4f tmpMatrix = new Matrix4f();
    private final Vector3f tmpVertice = new Vector3f();

    private final Vector3f tmpNormal = new Vector3f();
    /**
     * True while an updateAsync cycle is in flight: set by the compareAndSet at its start, and
     * cleared either right away when nothing needs work or by the queued task once it finishes.
     */
    private final AtomicBoolean asyncWorking = new AtomicBoolean(false);
    /**
     * True once bakeVertex holds a complete result; cleared while a queued rebuild or update is
     * pending, so getBakeVertex returns null meanwhile.
     */
    private final AtomicBoolean bakeFinished = new AtomicBoolean(false);
    /**
     * Count of consecutive calls that found nothing to change; reset to 0 whenever a rebuild or
     * update is chosen.
     */
    private int framesOutoutModification = 0;
    /**
     * Set when regenBake or updateBake switches VBO use off on the combined buffers; cleared by
     * activateVBOs.
     */
    private boolean vbosDisabled = false;

    /**
     * Per-call decision flags written by workBakeRenderers: regenBake asks for a full rebuild,
     * updateBake only for rewriting positions and normals of moved meshes. A rebuild takes
     * priority when both are set.
     */
    private boolean regenBake = false;
    private boolean updateBake = false;
    /**
     * Set copy of the current renderer list, giving constant-time membership checks when looking
     * for renderers that were removed.
     */
    private final Set<ModelRenderer> tmpRenderSet = new HashSet<>();

    /**
     * Runs one bake cycle on the calling thread. With fewer than three renderers batching is
     * dropped: the combined mesh is destroyed, all cached entries are cleared, and allowRender is
     * left as it is. Otherwise it chooses a full rebuild when flagged or when no bake exists yet,
     * else an update when flagged, else it only counts a quiet call.
     */
    public void update(List<ModelRenderer> tmpRendererList) {
        if (tmpRendererList.isEmpty() || tmpRendererList.size() < 3) {
            if (bakeVertex != null) bakeVertex.deepDestroy();
            bakeVertex = null;
            bakeDataList.clear();
            deleteBakeDataList.clear();
            bakeDataMap.clear();
            tmpRenderSet.clear();
            return;
        }
        // Clears any async flag so that getBakeVertex serves the result built here.
        asyncWorking.set(false);
        regenBake = false;
        updateBake = false;
        // Stored for workBakeRenderers, which reads the list through this field instead of a
        // parameter.
        this.tmpRendererList = tmpRendererList;
        tmpRenderSet.clear();
        tmpRenderSet.addAll(tmpRendererList);
        workBakeRenderers();
        // A null bakeVertex covers the first call and the call after a drop below three renderers,
        // when there are no offsets that could be updated in place.
        if (regenBake || bakeVertex == null) {
            framesOutoutModification = 0;
            regenBake();
        } else {
            if (updateBake) {
                framesOutoutModification = 0;
                updateBake();
            } else {
                framesOutoutModification++;
            }
        }
        bakeFinished.set(true);

        //Disable render
        for (int i = 0; i < bakeDataList.size(); i++) {
            // Each batched renderer stops drawing on its own because its mesh is now part of
            // bakeVertex; renderers whose vertex was null never got an entry and keep their flag.
            ModelRenderer modelRenderer = bakeDataList.get(i).modelRenderer;
            modelRenderer.allowRender = false;
        }
        // Called on every cycle so the quiet-call counter can turn VBOs back on.
        activateVBOs();
    }

    /**
     * Renderer list of the current cycle, set by update and updateAsync before workBakeRenderers
     * runs.
     */
    private List<ModelRenderer> tmpRendererList;

    /**
     * Asynchronous variant: the comparison in workBakeRenderers runs on the calling thread, while
     * the rebuild or update is wrapped in a BakeQueue task and passed to BatchingQueue. The task
     * sets bakeFinished and clears asyncWorking when done, which lets the next call start a new
     * cycle.
     */
    public void updateAsync(List<ModelRenderer> renderers) {
        // Returns at once while an earlier cycle's task is still pending, so a second job is not
        // queued on top of it.
        if (!asyncWorking.compareAndSet(false, true)) return;
        if (renderers.isEmpty() || renderers.size() < 3) {
            if (bakeVertex != null) bakeVertex.deepDestroy();

            bakeVertex = null;
            bakeDataList.clear();
            deleteBakeDataList.clear();
            bakeDataMap.clear();
            tmpRenderSet.clear();
            asyncWorking.set(false);
            // Unlike update, bakeFinished is cleared here, so getBakeVertex keeps returning null
            // until a new bake completes.
            bakeFinished.set(false);
            return;
        }
        regenBake = false;
        updateBake = false;
        this.tmpRendererList = renderers;
        tmpRenderSet.clear();
        tmpRenderSet.addAll(renderers);
        workBakeRenderers();
        if (regenBake || bakeVertex == null) {
            framesOutoutModification = 0;
            // Cleared before queueing, so the allowRender loop below is skipped on this call;
            // renderers keep drawing themselves until a later call finds the task finished.
            bakeFinished.set(false);
            BatchingQueue.add(new BakeQueue() {
                @Override
                public void execute() {
                    regenBake();
                    bakeFinished.set(true);
                    asyncWorking.set(false);
                }
            });
        } else {
            if (updateBake) {
                framesOutoutModification = 0;
                bakeFinished.set(false);
                BatchingQueue.add(new BakeQueue() {
                    @Override
                    public void execute() {
                        updateBake();
                        bakeFinished.set(true);
                        asyncWorking.set(false);
                    }
                });
            } else {
                // Nothing changed: the counter advances and the guard is released immediately,
                // since no task was queued.
                framesOutoutModification++;
                asyncWorking.set(false);
            }
        }

        // Renderers are switched off only when a finished bake exists, so they keep drawing
        // themselves while a queued job is pending.
        if (bakeFinished.get()) {
            //Disable render
            for (int i = 0; i < bakeDataList.size(); i++) {
                ModelRenderer modelRenderer = bakeDataList.get(i).modelRenderer;
                modelRenderer.allowRender = false;
            }
        }
        activateVBOs();

    }

    /**
     * Turns VBO use back on for all six combined buffers once the bake has stayed unchanged for
     * REACTIVATE_VBOS_AFTER_FRAMES calls. Normals, UVs, tangents and bitangents go through setVBO
     * because newBuffer leaves them null when no positions were batched.
     */
    private void activateVBOs() {
        if (vbosDisabled && framesOutoutModification >= REACTIVATE_VBOS_AFTER_FRAMES) {
            NativeFloatBuffer verticesBuffer = bakeVertex.getVertices();
            NativeFloatBuffer normalsBuffer = bakeVertex.getNormals();
            NativeFloatBuffer uvsBuffer = bakeVertex.getUVs();
            NativeFloatBuffer tangentsBuffer = bakeVertex.getTangents();
            NativeFloatBuffer biTangentsBuffer = bakeVertex.getBiTangents();
            NativeIntBuffer trianglesBuffer = bakeVertex.getTriangles();
            verticesBuffer.setVboEnabled(true);
            setVBO(normalsBuffer, true);
            setVBO(uvsBuffer, true);
            setVBO(tangentsBuffer, true);
            setVBO(biTangentsBuffer, true);
            trianglesBuffer.setVboEnabled(true);
            vbosDisabled = false;
        }
    }

    /**
     * Compares each renderer with its cached entry and raises regenBake or updateBake; it also
     * creates entries for new renderers and drops entries for renderers no longer listed. The
     * pendingGen and pendingUpdate flags stored from earlier calls are read again here, so a
     * request that has not been served yet still triggers work.
     */
    private void workBakeRenderers() {
        //Compare bakes
        for (int i = 0; i < tmpRendererList.size(); i++) {
            ModelRenderer renderer = tmpRendererList.get(i);
            // Renderers without a mesh are skipped and get no entry; an entry they already have is
            // kept while they remain in the list.
            if (renderer.getVertex() == null) continue;
            boolean contains = false;
            BakeData data = bakeDataMap.get(renderer);
            if (data != null) {
                contains = true;

                // The frame ID is a cheap check: the full matrix comparison in updateMatrix runs
                // only when it differs, and the ID is stored only when the matrix contents really
                // changed.
                if (data.matrixFrameID != renderer.matrixFrameID) {
                    if (data.updateMatrix(renderer.getRenderMatrix())) {
                        data.matrixFrameID = renderer.matrixFrameID;
                        updateBake = true;
                    }
                }

                // Detects changes inside the cached mesh: a new buffers GUID asks for a rebuild,
                // while a new values GUID only sets pendingUpdate, which the next check turns into
                // updateBake.
                if (data.compareGUIDs(data.vertex)) {
                    regenBake = true;
                }

                //If pendingUpdate is true, update the bake
                if (data.pendingUpdate) updateBake = true;

                //If the vertex isnt anymore the old, regen pls
                if (data.updateVertex(renderer.getVertex())) {
                    // Reached when the renderer now holds a different Vertex instance, or when its
                    // buffers GUID changed again after the compareGUIDs call above.
                    regenBake = true;
                }

            }

            // A renderer seen for the first time gets an entry with pendingGen set, and its
            // arrival alone forces a rebuild because the offsets of all entries must be laid out
            // again.
            if (!contains) {
                regenBake = true;
                BakeData newData = new BakeData(renderer);
                bakeDataList.add(newData);
                bakeDataMap.put(renderer, newData);
            }
        }

        //Verify bakeData tmpRenderSet
        for (int i = 0; i < bakeDataList.size(); i++) {
            BakeData data = bakeDataList.get(i);
            // Entries of renderers missing from the current list are collected for deletion;
            // removing them from bakeDataList inside this index loop would skip the entry that
            // follows, hence the separate list.
            if (!tmpRenderSet.contains(data.modelRenderer)) {
                regenBake = true;
                deleteBakeDataList.add(data);
            } else {
                // Catches meshes resized in place, whose buffer capacities no longer match the
                // counts recorded at the last rebuild.
                if (compareCurrentVertexSize(data)) {
                    //Vertex size has changed, gen new one
                    regenBake = true;
                }

                if (data.compareGUIDs(data.vertex)) {
                    regenBake = true;
                }

                if (data.pendingUpdate) updateBake = true;
                // Also picks up pendingGen set by the constructor or by updateVertex.
                if (data.pendingGen) regenBake = true;
            }
        }


        //Delete
        bakeDataList.removeAll(deleteBakeDataList);
        // Map entries are removed by renderer key so that the map and the list stay in step.
        for (int i = 0; i < deleteBakeDataList.size(); i++) {
            BakeData data = deleteBakeDataList.get(i);
            bakeDataMap.remove(data.modelRenderer);
        }
        deleteBakeDataList.clear();
    }

    /**
     * True while at least one renderer is batched, even if bakeVertex has not been built for it
     * yet.
     */
    public boolean isActive() {
        return !bakeDataList.isEmpty();
    }

    /**
     * Returns true when the renderer's current mesh differs in size from what the last rebuild
     * recorded, comparing capacities of positions, triangles, normals and UVs; a recorded -1
     * stands for an absent buffer. For example, a position buffer that grew from 12 to 18 floats
     * returns true at the first check. Tangents and bitangents are not compared, and a null mesh
     * counts as unchanged.
     */
    private boolean compareCurrentVertexSize(BakeData data) {
        Vertex verBake = data.modelRenderer.getVertex();
        if (verBake == null) return false;
        if (verBake.getVertices() != null) {
            int cap = verBake.getVertices().capacity();
            if (data.bakeOffset.verticesCount != cap) {
                return true;
            }
        } else {
            if (data.bakeOffset.verticesCount != -1) {
                return true;
            }
        }

        if (verBake.getTriangles() != null) {
            int cap = verBake.getTriangles().capacity();
            if (data.bakeOffset.trianglesCount != cap) {
                return true;
            }
        } else {
            if (data.bakeOffset.trianglesCount != -1) {
                return true;
            }
        }

        if (verBake.getNormals() != null) {
            int cap = verBake.getNormals().capacity();
            if (data.bakeOffset.normalsCount != cap) {
                return true;
            }
        } else {
            if (data.bakeOffset.normalsCount != -1) {
                return true;
            }
        }

        if (verBake.getUVs() != null) {
            int cap = verBake.getUVs().capacity();
            if (data.bakeOffset.uvsCount != cap) {
                return true;
            }
        } else {
            if (data.bakeOffset.uvsCount != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates an optional attribute buffer, or null for zero capacity; the null-tolerant helpers
     * below let the rest of the code pass such buffers without separate checks.
     */
    private NativeFloatBuffer newBuffer(int capacity) {
        return capacity > 0 ? BufferUtils.createNativeFloatBuffer(capacity) : null;
    }

    private void setVBO(NativeFloatBuffer buffer, boolean state) {
        if (buffer != null) buffer.setVboEnabled(state);
    }

    private void setPosition(NativeFloatBuffer buffer, int value) {
        if (buffer != null) buffer.position(value);
    }

    private void put(NativeFloatBuffer buffer, float value) {
        if (buffer != null) buffer.put(value);
    }

    private void put(NativeFloatBuffer buffer, NativeFloatBuffer values) {
        if (buffer != null) buffer.put(values);
    }

    private void put(NativeFloatBuffer buffer, NativeFloatBuffer values, int stop) {
        if (buffer != null) buffer.put(values, stop);
    }

    private void put(NativeFloatBuffer buffer, Vector3 value) {
        if (buffer != null) buffer.put(value);
    }

    private void put(NativeFloatBuffer buffer, float x, float y) {
        if (buffer != null) buffer.put(x, y);
    }

    private void put(NativeFloatBuffer buffer, float x, float y, float z) {
        if (buffer != null) buffer.put(x, y, z);
    }

    private void fill(NativeFloatBuffer buffer, int offset, float value, int amount) {
        if (buffer != null) buffer.fill(offset, value, amount);
    }

    private void putFill(NativeFloatBuffer buffer, float value, int length) {
        if (buffer != null) buffer.putFill(value, length);
    }

    private void put(NativeFloatBuffer buffer, Vector3f value) {
        if (buffer != null) buffer.put(value);
    }

    private void setValue(NativeFloatBuffer buffer, int index, float value) {
        if (buffer != null) buffer.set(index, value);
    }

    private void setValue(NativeFloatBuffer buffer, int index, Vector3 value) {
        if (buffer != null) buffer.set(index, value);
    }

    private void setValue(NativeFloatBuffer buffer, int index, Vector3f value) {
        if (buffer != null) buffer.set(index, value);
    }

    /**
     * Rebuilds bakeVertex in two passes over bakeDataList: the first records each entry's offsets
     * and counts and sums the totals, the second writes transformed positions and normals at those
     * offsets and appends triangles, UVs, tangents and bitangents in list order. Every entry's
     * pendingGen and pendingUpdate are cleared, so updateBake later handles only changes made
     * after this rebuild.
     */
    private void regenBake() {
        // The old combined buffers are destroyed first; the replacement buffers are attached only
        // after both passes finish.
        if (bakeVertex != null) bakeVertex.deepDestroy();
        bakeVertex = new Vertex();
        int totalVerticesCount = 0;
        int totalTrianglesCount = 0;
        int totalNormalsCount = 0;
        int totalUVsCount = 0;

        //First step: Get counts, setup offsets, get quantity
        int quantity = 0;
        // Offsets are start indices in floats, or ints for triangles. Normals share the position
        // offset because totalNormalsCount grows by the same amount, while UVs advance by two
        // floats per vertex. Example: a first mesh with 12 position floats and 18 indices gets all
        // offsets 0, and the next mesh starts at vertices 12, normals 12, uvs 8 and triangles 18.
        for (int i = 0; i < bakeDataList.size(); i++) {
            BakeData bakeData = bakeDataList.get(i);
            quantity++;
            Vertex vertex = bakeData.vertex;
            if (vertex != null) {

                int vertexVertCount = 0;

                if (vertex.getVertices() != null) {
                    vertexVertCount = vertex.getVertices().capacity();

                    bakeData.bakeOffset.vertices = totalVerticesCount;
                    bakeData.bakeOffset.verticesCount = vertexVertCount;
                } else {
                    // -1 marks an absent buffer, the value compareCurrentVertexSize checks
                    // against.
                    bakeData.bakeOffset.verticesCount = -1;
                }

                if (vertex.getTriangles() != null) {
                    int trianglecount = vertex.getTriangles().capacity();
                    bakeData.bakeOffset.triangles = totalTrianglesCount;
                    totalTrianglesCount += trianglecount;

                    bakeData.bakeOffset.trianglesCount = trianglecount;
                } else {
                    bakeData.bakeOffset.trianglesCount = -1;
                }

                if (vertex.getNormals() != null) {
                    int normalcount = vertex.getNormals().capacity();
                    bakeData.bakeOffset.normals = totalNormalsCount;
                    bakeData.bakeOffset.normalsCount = normalcount;
                } else {
                    bakeData.bakeOffset.normalsCount = -1;
                }

                if (vertex.getUVs() != null) {
                    int uvscount = vertex.getUVs().capacity();
                    bakeData.bakeOffset.uvs = totalUVsCount;
                    bakeData.bakeOffset.uvsCount = uvscount;
                } else {
                    bakeData.bakeOffset.uvsCount = -1;
                }

                if (vertex.getTangents() != null) {
                    int tangentscount = vertex.getTangents().capacity();
                    // Tangents and bitangents take the position offset because, like positions,
                    // they use three floats per vertex.
                    bakeData.bakeOffset.tangents = totalVerticesCount;
                    bakeData.bakeOffset.tangentsCount = tangentscount;
                } else {
                    bakeData.bakeOffset.tangentsCount = -1;
                }

                if (vertex.getBiTangents() != null) {
                    int bitangentscount = vertex.getBiTangents().capacity();
                    bakeData.bakeOffset.biTangents = totalVerticesCount;
                    bakeData.bakeOffset.biTangentsCount = bitangentscount;
                } else {
                    bakeData.bakeOffset.biTangentsCount = -1;
                }

                // Totals advance only after this entry's offsets were assigned, so each offset is
                // the sum over all earlier entries.
                totalVerticesCount += vertexVertCount;
                totalNormalsCount += vertexVertCount;
                totalUVsCount += (vertexVertCount / 3) * 2;
            }
        }

        // Every float buffer is sized by the total position count, so the UV buffer has room for
        // more than the two floats per vertex written into it; 12 position floats give a UV
        // capacity of 12 with 8 written.
        NativeFloatBuffer vertices = BufferUtils.createNativeFloatBuffer(totalVerticesCount);
        NativeFloatBuffer normals = newBuffer(totalVerticesCount);
        NativeFloatBuffer UVs = newBuffer(totalVerticesCount);
        NativeFloatBuffer tangents = newBuffer(totalVerticesCount);
        NativeFloatBuffer biTangents = newBuffer(totalVerticesCount);
        NativeIntBuffer triangles = BufferUtils.createNativeIntBuffer(totalTrianglesCount);

        // vbosDisabled lets activateVBOs restore VBO use once the bake has stayed unchanged long
        // enough.
        vertices.setVboEnabled(false);
        setVBO(normals, false);
        setVBO(UVs, false);
        setVBO(tangents, false);
        setVBO(biTangents, false);
        triangles.setVboEnabled(false);
        vbosDisabled = true;

        bakeGenPercentage.set(0);

        // index counts every entry for the progress value; realindex counts the position floats
        // written so far across all entries.
        int index = 0;
        int realindex = 0;
        for (int i = 0; i < bakeDataList.size(); i++) {
            BakeData bakeData = bakeDataList.get(i);
            index++;
            Vertex vertex = bakeData.vertex;
            if (vertex != null) {

                // Number of vertices written before this mesh, handed to putIncremented together
                // with this mesh's indices. Example: after a first mesh of 4 vertices, realindex
                // is 12 and len is 4.
                int len = realindex / 3;

                // The false argument makes jME's Matrix4f.set read the stored 16 floats in
                // column-major order.
                tmpMatrix.set(bakeData.matrix, false);
                NativeFloatBuffer verts = vertex.getVertices();
                verts.position(0);

                NativeFloatBuffer norms = null;
                // Vertex count used to pad UVs, tangents and bitangents to one entry per vertex.
                int verticesCount = verts.capacity() / 3;

                if (vertex.getNormals() != null) {
                    norms = vertex.getNormals();
                    norms.position(0);
                }
                // Positions are written at absolute indices from the entry's offset, so their
                // placement does not depend on buffer positions; normals reuse index j and
                // therefore expect the same three-floats-per-vertex layout.
                for (int j = 0; j < verts.capacity(); j += 3) {
                    tmpVertice.x = verts.get(j);
                    tmpVertice.y = verts.get(j + 1);
                    tmpVertice.z = verts.get(j + 2);
                    // mult applies the full transform including translation; normals below use
                    // multNormal, which leaves translation out, and are then renormalized because
                    // scaling changes their length.
                    tmpMatrix.mult(tmpVertice, tmpVertice);
                    setValue(vertices, bakeData.bakeOffset.vertices + j, tmpVertice);
                    realindex += 3;
                    if (norms != null) {
                        tmpNormal.set(0, 0, 0);

                        // If reading or transforming a normal throws, that vertex gets the upward
                        // normal (0,1,0) instead of aborting the whole rebuild.
                        try {
                            tmpNormal.x = norms.get(j);
                            tmpNormal.y = norms.get(j + 1);
                            tmpNormal.z = norms.get(j + 2);
                            tmpMatrix.multNormal(tmpNormal, tmpNormal);
                            tmpNormal.normalizeLocal();
                        } catch (Exception | Error err) {
                            System.out.println("Normal failed at vertices buffer and normals buffer");
                            tmpNormal.set(0, 1, 0);
                        }

                        setValue(normals, bakeData.bakeOffset.normals + j, tmpNormal);
                    }
                }

                // Triangles, UVs, tangents and bitangents are appended at each buffer's current
                // position rather than at the recorded offsets, so their order follows
                // bakeDataList just as the first pass did.
                NativeIntBuffer trianglebuffer = vertex.getTriangles();
                if (trianglebuffer != null) triangles.putIncremented(trianglebuffer, len);
                NativeFloatBuffer UVsBuffer = vertex.getUVs();
                if (UVsBuffer != null) {
                    UVsBuffer.position(0);
                    put(UVs, UVsBuffer, UVsBuffer.capacity());
                    int diff = 0;
                    int tangColLen = UVsBuffer.capacity() / 2;
                    // Padding example: 4 vertices with a 6-float UV buffer give tangColLen 3, so
                    // diff is 1 and one (0,0) pair is appended. A source buffer longer than needed
                    // is copied whole.
                    if (tangColLen < verticesCount) {
                        diff = verticesCount - tangColLen;
                    }
                    if (diff > 0) {
                        while (diff > 0) {
                            put(UVs, 0, 0);
                            diff--;
                        }
                    }
                } else {
                    // A mesh without UVs gets two zero floats per vertex so later meshes stay
                    // aligned with their vertices.
                    putFill(UVs, 0, verticesCount * 2);
                }

                NativeFloatBuffer tangentsBuffer = vertex.getTangents();
                if (tangentsBuffer != null) {
                    put(tangents, tangentsBuffer);
                    int diff = 0;
                    // Same padding as for UVs, with three zero floats per missing vertex.
                    int tangColLen = tangentsBuffer.capacity() / 3;
                    if (tangColLen < verticesCount) {
                        diff = verticesCount - tangColLen;
                    }
                    if (diff > 0) {
                        while (diff > 0) {
                            put(tangents, 0, 0, 0);
                            diff--;
                        }
                    }
                } else {
                    putFill(tangents, 0, verticesCount * 3);
                }

                NativeFloatBuffer biTangentsBuffer = vertex.getBiTangents();
                if (biTangentsBuffer != null) {
                    put(biTangents, biTangentsBuffer);
                    int diff = 0;
                    int tangColLen = biTangentsBuffer.capacity() / 3;
                    if (tangColLen < verticesCount) {
                        diff = verticesCount - tangColLen;
                    }
                    if (diff > 0) {
                        while (diff > 0) {
                            put(biTangents, 0, 0, 0);
                            diff--;
                        }
                    }
                } else {
                    putFill(biTangents, 0, verticesCount * 3);
                }

                // Progress counts every entry processed so far, including ones without a mesh; the
                // second of four entries gives 0.5 and a stored value of 50.
                float percentage = ((float) index) / quantity;
                int val = (int) (percentage * 100);
                bakeGenPercentage.set(val);
            }
            // Cleared for every entry because this rebuild rewrote all data, transforms included.
            bakeData.pendingGen = false;
            bakeData.pendingUpdate = false;
        }


        // Each buffer is rewound to 0 before it is attached, since the relative puts above left
        // positions at the end of the written data.
        vertices.position(0);
        bakeVertex.setVertices(vertices);
        setPosition(normals, 0);
        bakeVertex.setNormals(normals);
        setPosition(UVs, 0);
        bakeVertex.setUVs(UVs);
        triangles.position(0);
        bakeVertex.setTriangles(triangles);
        setPosition(tangents, 0);
        bakeVertex.setTangents(tangents);
        setPosition(biTangents, 0);
        bakeVertex.setBiTangents(biTangents);

        bakeVertex.getBoundingBox();//Cache bounding box
        bakeVertex.getBoundingSize();//Cache bounding size
    }

    /**
     * Rewrites in place the positions and normals of entries marked pendingUpdate, using offsets
     * from the last regenBake; triangles, UVs, tangents and bitangents are left as they were. It
     * assumes mesh sizes still match that rebuild; when workBakeRenderers detects a size or buffer
     * change it sets regenBake, which takes priority over this method.
     */
    private void updateBake() {
        NativeFloatBuffer verts = bakeVertex.getVertices();
        NativeFloatBuffer norms = bakeVertex.getNormals();
        verts.setVboEnabled(false);
        setVBO(norms, false);
        vbosDisabled = true;

        for (int i = 0; i < bakeDataList.size(); i++) {
            BakeData bakeData = bakeDataList.get(i);
            // Unmoved entries are skipped, so the work grows with the number of changed meshes.
            if (!bakeData.pendingUpdate) continue;
            Vertex vertex = bakeData.vertex;
            tmpMatrix.set(bakeData.matrix, false);
            NativeFloatBuffer vertices = vertex.getVertices();
            for (int y = 0; y < vertices.capacity(); y += 3) {
                tmpVertice.x = vertices.get(y);
                tmpVertice.y = vertices.get(y + 1);
                tmpVertice.z = vertices.get(y + 2);
                tmpMatrix.mult(tmpVertice, tmpVertice);
                verts.set(bakeData.bakeOffset.vertices + y, tmpVertice);
            }

            // tmpVertice is reused for normals; multNormal leaves translation out and
            // normalizeLocal restores unit length.
            NativeFloatBuffer normal = vertex.getNormals();
            if (normal != null) {
                for (int y = 0; y < normal.capacity(); y += 3) {
                    tmpVertice.x = normal.get(y);
                    tmpVertice.y = normal.get(y + 1);
                    tmpVertice.z = normal.get(y + 2);
                    tmpMatrix.multNormal(tmpVertice, tmpVertice);
                    tmpVertice.normalizeLocal();
                    norms.set(bakeData.bakeOffset.normals + y, tmpVertice);
                }
            }

            bakeData.pendingUpdate = false;
        }

        verts.position(0);
        setPosition(norms, 0);

        // Positions moved, so the bounding box is recalculated before it is cached again.
        bakeVertex.recalculateBoundingBox();
        bakeVertex.getBoundingBox();//Cache bounding box
        bakeVertex.getBoundingSize();//Cache bounding size

    }

    /**
     * Returns the combined mesh only when no async cycle is in flight and the last bake completed;
     * otherwise null, including after batching was dropped below three renderers.
     */
    public Vertex getBakeVertex() {
        if (!asyncWorking.get() && bakeFinished.get()) {
            return bakeVertex;
        } else {
            return null;
        }
    }

    /**
     * Unlike getBakeVertex, ignores bakeFinished: any existing mesh counts as long as no async
     * cycle is running.
     */
    public boolean hasRenderableBake() {
        if (asyncWorking.get()) return false;
        return bakeVertex != null;
    }

    /**
     * Where one renderer's data starts in each combined buffer and how many elements its source
     * buffers held at the last rebuild; counts are capacities in floats or ints, with -1 for an
     * absent buffer. All values stay 0 until the first rebuild after the entry is created.
     */
    static class BakeOffset {
        int vertices = 0;
        int verticesCount = 0;
        int triangles = 0;
        int trianglesCount = 0;
        int normals = 0;
        int normalsCount = 0;
        int uvs = 0;
        int uvsCount = 0;
        int tangents = 0;
        int tangentsCount = 0;
        int biTangents = 0;
        int biTangentsCount = 0;
    }

    /**
     * Cached state of one batched renderer: its render matrix, the Vertex instance it used and
     * that mesh's two GUIDs, plus flags for pending work. pendingUpdate asks only for transformed
     * positions and normals to be rewritten; pendingGen asks for a full rebuild.
     */
    static class BakeData {
        ModelRenderer modelRenderer;
        Vertex vertex;
        /**
         * Compared with the renderer's current matrix in updateMatrix and read by both bake
         * methods.
         */
        final float[] matrix = new float[16];
        int vertexValuesGUID = 0;
        int vertexBuffersGUID = 0;

        final BakeOffset bakeOffset = new BakeOffset();

        /**
         * Starts true; new entries also get pendingGen set, and regenBake clears both.
         */
        boolean pendingUpdate = true;
        boolean pendingGen = false;

        /**
         * The -2 is overwritten in the constructor with the renderer's current frame ID.
         */
        int matrixFrameID = -2;

        BakeData(ModelRenderer modelRenderer) {
            this.modelRenderer = modelRenderer;
            setMatrix(modelRenderer.getRenderMatrix());
            matrixFrameID = modelRenderer.matrixFrameID;
            setVertex(modelRenderer.getVertex());

            pendingGen = true;
        }

        /**
         * Stores the matrix and sets pendingUpdate only when the contents differ; returns whether
         * they changed.
         */
        boolean updateMatrix(float[] matrix) {
            if (!compareMatrix(matrix)) {
                setMatrix(matrix);
                pendingUpdate = true;
                return true;
            }

            return false;
        }

        void setMatrix(float[] mat) {
            MatrixUtils.copy(mat, matrix);
        }

        boolean compareMatrix(float[] mat) {
            return MatrixUtils.equals(matrix, mat);
        }

        /**
         * Returns true and sets pendingGen when the renderer now holds another Vertex instance;
         * for the same instance it defers to compareGUIDs, which returns true only on a buffers
         * GUID change.
         */
        boolean updateVertex(Vertex vertex) {
            if (!compareVertex(vertex)) {
                setVertex(vertex);
                pendingGen = true;
                return true;
            } else if (compareGUIDs(vertex)) {

                return true;
            }

            return false;
        }

        /**
         * Checks the buffers GUID first: on a change it sets pendingGen and returns true. A change
         * of the values GUID alone sets pendingUpdate and returns false. Both GUIDs are stored on
         * either change, so the same change is reported only once.
         */
        private boolean compareGUIDs(Vertex vertex) {

            if (vertexBuffersGUID != vertex.getBuffersGUID()) {
                pendingGen = true;
                setGUIDs(vertex);
                return true;
            }

            if (vertexValuesGUID != vertex.getValuesGUID()) {
                pendingUpdate = true;
                setGUIDs(vertex);
            }
            return false;
        }

        void setGUIDs(Vertex vertex) {
            vertexValuesGUID = vertex.getValuesGUID();
            vertexBuffersGUID = vertex.getBuffersGUID();
        }

        /**
         * Also resets the stored GUIDs, so a swapped-in mesh does not count as changed on the next
         * comparison.
         */
        void setVertex(Vertex vertex) {
            this.vertex = vertex;
            setGUIDs(vertex);
        }

        /**
         * Identity comparison: an equal but distinct Vertex object still counts as a new mesh.
         */
        boolean compareVertex(Vertex vertex) {
            return this.vertex == vertex;
        }
    }

}
