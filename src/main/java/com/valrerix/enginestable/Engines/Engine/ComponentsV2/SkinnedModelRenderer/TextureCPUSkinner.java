/*
 * Skins a mesh on the CPU: doSkinning reads one 4x4 joint matrix per joint from 16 consecutive
 * red-channel texels of a scratch texture, combines each with the vertex's bind-shape matrix, then
 * blends up to three joint transforms per vertex into cached float arrays that are finally copied
 * into native position and normal buffers. setVertex only queues a mesh, and the swap happens at
 * the start of the next doSkinning. That call sizes the cached arrays through checkBuffers and
 * creates scratch objects through initialize before any math runs. Per-vertex work is dispatched
 * through a SkinnerCallback, and clear drops the caches so the next call rebuilds and reloads
 * them.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkinnedModelRenderer;

import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkeletonBone.Utils.JointMatrix;
import com.valrerix.enginestable.Engines.Engine.Profiller.Extends.Memory;
import com.valrerix.enginestable.Engines.Engine.Texture.ScratchTexture;
import com.valrerix.enginestable.Engines.Engine.Vector.Matrix4;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Native.Adapters.Vector3Buffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;
import com.valrerix.enginestable.Engines.Native.BufferUtils;

import java.util.Arrays;
import java.util.stream.IntStream;

/**
 * CPU skinner that reads the joint matrices from a texture and skins the vertices and normals on the CPU.
 */
public class TextureCPUSkinner extends CPUSkinner {

    /**
     * The mesh currently being skinned; newVertex holds a queued replacement, and loadedVertex is
     * the mesh whose source data is already copied into the cached arrays.
     */
    private Vertex vertex;
    private Vertex loadedVertex;
    private Vertex newVertex;

    /**
     * Output buffers exposed by getVertices and getNormals; they are nulled on a mesh swap so
     * checkBuffers reallocates them for the new vertex count.
     */
    private Vector3Buffer skinnedVertices = null;
    private Vector3Buffer skinnedNormals = null;

    //
    // CACHED ARRAYS
    //
    private float[] verticesArray = null;
    private float[] normalsArray = null;
    private float[] skinnedVerticesArray = null;
    private float[] skinnedNormalsArray = null;
    /**
     * Joints and weights use the same three-floats-per-vertex stride as positions, so each vertex
     * has at most three influences; joint indices are stored as floats.
     */
    private float[] jointsArray = null;
    private float[] weightsArray = null;

    /**
     * Rebuilt every doSkinning with one entry per joint, where the array index equals the joint's
     * slot in the bone texture.
     */
    private JointMatrixInternal[] orderedMatrices;
    private Matrix4 matrix4fBind = null;

    //
    // AUXILIARS
    //
    private ThreadLocal<Matrix4> matrix4fTL = null;
    /**
     * Each thread-local gives a thread its own scratch vector, so vertex work on several threads
     * never shares mutable temporaries.
     */
    private ThreadLocal<Vector3> gpTL = null; // GET POSITIONS
    private ThreadLocal<Vector3> verTL = null; // VERTICES...
    private ThreadLocal<Vector3> normalTL = null; // NORMALS...
    private ThreadLocal<Vector3> jointsTL = null; // JOINTS...
    private ThreadLocal<Vector3> weightsTL = null; // WEIGHTS...
    private ThreadLocal<Vector3> verSkinnedTL = null; // SKINNED VERTICES...
    private ThreadLocal<Vector3> normalSkinnedTL = null; // SKINNED NORMALS...

    /**
     * initialized guards both initialize and clear; skinned reports whether the last doSkinning
     * produced output.
     */
    private boolean initialized = false;
    private boolean skinned = false;

    //
    // CONCURRENCY STUFF
    //
    private final SkinnerCallback skinnerCallback;

    public TextureCPUSkinner() {
        new Memory().update(Main.getContext());

        // The single-threaded callback is the one used by doSkinning.
        skinnerCallback = new SingleThreadSkinner();
    }

    @Override
    public void setVertex(Vertex vertex) {
        // Only queued here; doSkinning applies it, so a mesh swap never happens in the middle of a
        // skinning pass.
        newVertex = vertex;
    }

    @Override
    public void doSkinning(ScratchTexture boneTransforms, JointMatrix[] inverseBm) {
        // Swapping meshes drops the old output buffers because their sizes belong to the previous
        // mesh.
        if (newVertex != null) {
            this.vertex = newVertex;
            this.skinnedVertices = null;
            this.skinnedNormals = null;
            newVertex = null;
        }

        NativeFloatBuffer weights = vertex.getWeights();
        // Without weights or joints there is nothing to blend: skinned turns false, and any output
        // buffers from an earlier pass are left as they were.
        if (weights == null || vertex.getJoints() == null) {
            skinned = false;
            return;
        }

        // Must run after the mesh swap and before the bulk copies below, which need arrays of
        // matching length; initialize must precede the first use of matrix4fBind.
        checkBuffers();

        initialize();

        //Get the matrix4f bind...
        if (vertex.getBindShapeMatrix() != null) {
            matrix4fBind.set(vertex.getBindShapeMatrix(), false);
        } else {
            matrix4fBind.loadIdentity();
        }

        // The array is reused while the joint count, taken from inverseBm's length, stays the
        // same.
        if (orderedMatrices == null || orderedMatrices.length != inverseBm.length) {
            orderedMatrices = new JointMatrixInternal[inverseBm.length];
        }

        Arrays.fill(orderedMatrices, null);

        //Map the matrix for easier access
        //and bind them after the multiplication with the bind shape matrix.
        for (int i = 0; i < orderedMatrices.length; i++) {
            float[] boneArr = new float[16];
            // Each joint matrix takes 16 consecutive texels of the red channel
            int startFrom = (i * 16);

            for (int k = 0; k < 16; k++) {
                boneArr[k] = boneTransforms.getFloatRed(startFrom + k, 0);
            }

            JointMatrixInternal jm = new JointMatrixInternal(boneArr, i);

            orderedMatrices[i] = jm;

            // Stores the bone matrix combined with the bind-shape matrix in jm.bindedMatrix, which
            // is the only matrix the per-vertex pass reads.
            matrix4fBind.multCollumMajorMatrix(boneArr, jm.bindedMatrix);
        }

        // Normals are skinned only when there is at least one per vertex; a mesh with 100 vertices
        // and 80 normals is skinned for positions only.
        boolean containsNormals = vertex.getNormals() != null && vertex.getNormalsCount() >= vertex.getVerticesCount();

        // Source data is copied out of the native buffers only when the mesh differs from the last
        // one skinned or after clear, so each frame on the same mesh reuses the cached arrays.
        if (loadedVertex != vertex) {
            vertex.getVertices().get(verticesArray);
            if (containsNormals) {
                vertex.getNormals().get(normalsArray);
            }
            vertex.getJoints().get(jointsArray);
            vertex.getWeights().get(weightsArray);
        }

        // Fills skinnedVerticesArray, and skinnedNormalsArray when normals apply, for every vertex
        // index.
        skinnerCallback.execute(containsNormals);

        // Apply Results for Vertices
        skinnedVertices.getBuffer().set(skinnedVerticesArray);

        // Apply Results for Normals, If applicable
        if (containsNormals) {
            skinnedNormals.getBuffer().set(skinnedNormalsArray);
        }

        skinned = true;
        // Lets the next call on the same mesh skip the source copies.
        loadedVertex = vertex;
    }

    private void doSkiningForVertice(boolean containsNormals, int i, Vector3 gp, Vector3 ver, Vector3 normal, Vector3 j, Vector3 w, Vector3 veT, Vector3 norT, float[] verticesBuffer, float[] normalBuffer, float[] skinnedVerticesBuffer, float[] skinnedNormalBuffer, float[] jointsArray, float[] weightsArray) {
        // Positions, normals, joints and weights all use stride 3, so vertex 2 reads slots 6, 7
        // and 8 of each array.
        int vecStart = i * 3;
        int vecX = vecStart + 0;
        int vecY = vecStart + 1;
        int vecZ = vecStart + 2;

        ver.x = verticesBuffer[vecX];
        ver.y = verticesBuffer[vecY];
        ver.z = verticesBuffer[vecZ];

        if (containsNormals) {
            normal.x = normalBuffer[vecX];
            normal.y = normalBuffer[vecY];
            normal.z = normalBuffer[vecZ];
        }

        j.x = jointsArray[vecX];
        j.y = jointsArray[vecY];
        j.z = jointsArray[vecZ];

        w.x = weightsArray[vecX];
        w.y = weightsArray[vecY];
        w.z = weightsArray[vecZ];

        // A float joint index is truncated to int; a negative index or one at or beyond the joint
        // count yields null, so that influence is ignored.
        JointMatrixInternal jm_x = (j.x >= 0. && j.x < this.orderedMatrices.length) ? this.orderedMatrices[(int) j.x] : null;
        JointMatrixInternal jm_y = (j.y >= 0. && j.y < this.orderedMatrices.length) ? this.orderedMatrices[(int) j.y] : null;
        JointMatrixInternal jm_z = (j.z >= 0. && j.z < this.orderedMatrices.length) ? this.orderedMatrices[(int) j.z] : null;

        // The accumulators are reused across vertices, so they must be zeroed before summing.
        veT.set(0f);
        norT.set(0f);

        // A vertex with no usable influence (every joint missing or every weight not positive) is
        // copied through unchanged.
        if ((jm_x == null || w.x <= 0.f) && (jm_y == null || w.y <= 0.f) && (jm_z == null || w.z <= 0.f)) {
            skinnedVerticesBuffer[vecX] = ver.x;
            skinnedVerticesBuffer[vecY] = ver.y;
            skinnedVerticesBuffer[vecZ] = ver.z;

            // Set normals...
            if (containsNormals) {
                skinnedNormalBuffer[vecX] = normal.x;
                skinnedNormalBuffer[vecY] = normal.y;
                skinnedNormalBuffer[vecZ] = normal.z;
            }
            return;
        }

        Matrix4 mm;

        // Each usable influence adds weight times the transformed point, so joints A and B with
        // weights 0.25 and 0.75 give 0.25*A*v + 0.75*B*v; weights are not renormalized, so the
        // used weights should sum to 1.
        if (jm_x != null && w.x > 0.f) {
            mm = jm_x.bindedMatrix;
            float wel = w.x;

            mm.multQuick(ver, gp);
            veT.addLocal(gp, wel);

            // Set normals...
            if (containsNormals) {
                mm.multNormalQuick(normal, gp);
                norT.addLocal(gp, wel);
            }
        }

        if (jm_y != null && w.y > 0.f) {
            mm = jm_y.bindedMatrix;
            float wel = w.y;

            mm.multQuick(ver, gp);
            veT.addLocal(gp, wel);

            // Set normals...
            if (containsNormals) {
                mm.multNormalQuick(normal, gp);
                norT.addLocal(gp, wel);
            }
        }

        if (jm_z != null && w.z > 0.f) {
            mm = jm_z.bindedMatrix;
            float wel = w.z;

            mm.multQuick(ver, gp);
            veT.addLocal(gp, wel);

            // Set normals...
            if (containsNormals) {
                mm.multNormalQuick(normal, gp);
                norT.addLocal(gp, wel);
            }
        }

        // Set Positions...
        skinnedVerticesBuffer[vecX] = veT.x;
        skinnedVerticesBuffer[vecY] = veT.y;
        skinnedVerticesBuffer[vecZ] = veT.z;

        // Set normals...
        if (containsNormals) {
            // Only the blended normal is renormalized, because a weighted sum of unit normals is
            // generally shorter than unit length.
            norT.normalizeLocal();
            skinnedNormalBuffer[vecX] = norT.x;
            skinnedNormalBuffer[vecY] = norT.y;
            skinnedNormalBuffer[vecZ] = norT.z;
        }
    }

    /**
     * Check all required buffers, see if they need to be recreated or not
     */
    private void checkBuffers() {
        // Recreate vertices array...
        if (this.skinnedVertices == null || skinnedVertices.capacity() != vertex.getVerticesCount() || this.skinnedVerticesArray == null) {
            // Reallocated when the vertex count changes or after clear nulled the float array; the
            // native buffer is sized in vertices, while the float array matches the source
            // buffer's float capacity.
            this.skinnedVertices = BufferUtils.createVector3Buffer(vertex.getVerticesCount());
            this.skinnedVertices.setVboEnabled(false);

            this.skinnedVerticesArray = new float[vertex.getVertices().capacity()];
        }

        // Recreate normals array...
        if (vertex.getNormals() != null && (this.skinnedNormals == null || skinnedNormals.capacity() != vertex.getNormalsCount() || this.skinnedNormalsArray == null)) {
            // Normal buffers are allocated only when the mesh has normals, which matches the
            // containsNormals check in doSkinning.
            this.skinnedNormals = BufferUtils.createVector3Buffer(vertex.getNormalsCount());
            this.skinnedNormals.setVboEnabled(false);

            this.skinnedNormalsArray = new float[vertex.getNormals().capacity()];
        }

        // Source arrays must match the native buffer capacities exactly so the bulk get calls in
        // doSkinning fill them.
        if (this.verticesArray == null || this.verticesArray.length != vertex.getVertices().capacity()) {
            this.verticesArray = new float[vertex.getVertices().capacity()];
        }

        if (vertex.getNormals() != null && (this.normalsArray == null || this.normalsArray.length != vertex.getNormals().capacity())) {
            this.normalsArray = new float[vertex.getNormals().capacity()];
        }

        if (this.jointsArray == null || this.jointsArray.length != vertex.getJoints().capacity()) {
            this.jointsArray = new float[vertex.getJoints().capacity()];
        }

        if (this.weightsArray == null || this.weightsArray.length != vertex.getWeights().capacity()) {
            this.weightsArray = new float[vertex.getWeights().capacity()];
        }
    }

    /**
     * Initialize all intermediate values...
     */
    private void initialize() {
        // Idempotent: only thread-locals and the bind matrix that are still null are created, and
        // later calls do nothing until clear resets the flag.
        if (!initialized) {
            if (matrix4fTL == null) {
                matrix4fTL = new ThreadLocal<Matrix4>() {
                    @Override
                    protected Matrix4 initialValue() {
                        return new Matrix4();
                    }
                };
            }
            if (gpTL == null) {
                gpTL = new ThreadLocal<Vector3>() {
                    @Override
                    protected Vector3 initialValue() {
                        return new Vector3();
                    }
                };
            }
            if (verTL == null) {
                verTL = new ThreadLocal<Vector3>() {
                    @Override
                    protected Vector3 initialValue() {
                        return new Vector3();
                    }
                };
            }
            if (normalTL == null) {
                normalTL = new ThreadLocal<Vector3>() {
                    @Override
                    protected Vector3 initialValue() {
                        return new Vector3();
                    }
                };
            }
            if (jointsTL == null) {
                jointsTL = new ThreadLocal<Vector3>() {
                    @Override
                    protected Vector3 initialValue() {
                        return new Vector3();
                    }
                };
            }
            if (weightsTL == null) {
                weightsTL = new ThreadLocal<Vector3>() {
                    @Override
                    protected Vector3 initialValue() {
                        return new Vector3();
                    }
                };
            }
            if (verSkinnedTL == null) {
                verSkinnedTL = new ThreadLocal<Vector3>() {
                    @Override
                    protected Vector3 initialValue() {
                        return new Vector3();
                    }
                };
            }
            if (normalSkinnedTL == null) {
                normalSkinnedTL = new ThreadLocal<Vector3>() {
                    @Override
                    protected Vector3 initialValue() {
                        return new Vector3();
                    }
                };
            }
            if (matrix4fBind == null) {
                matrix4fBind = new Matrix4();
            }
            initialized = true;
        }
    }

    @Override
    public void clear() {
        // clear keeps the output buffers and the current mesh, so getVertices still returns the
        // last result and isSkinned keeps its value.
        if (initialized) {
            this.matrix4fTL = null;
            this.gpTL = null;
            this.verTL = null;
            this.normalTL = null;
            this.jointsTL = null;
            this.weightsTL = null;
            this.verSkinnedTL = null;
            this.normalSkinnedTL = null;
            this.matrix4fBind = null;

            this.verticesArray = null;
            this.normalsArray = null;
            this.skinnedVerticesArray = null;
            this.skinnedNormalsArray = null;
            this.jointsArray = null;
            this.weightsArray = null;

            // Forces the next doSkinning to copy the source data again into the freshly allocated
            // arrays.
            loadedVertex = null;

            initialized = false;
        }
    }

    @Override
    public boolean isSkinned() {
        return skinned;
    }

    @Override
    public NativeFloatBuffer getVertices() {
        // Null until a mesh has been swapped in and skinned, and again right after a mesh swap.
        return skinnedVertices == null ? null : skinnedVertices.getBuffer();
    }

    @Override
    public NativeFloatBuffer getNormals() {
        return skinnedNormals == null ? null : skinnedNormals.getBuffer();
    }

    /**
     * Holds one joint's raw 16 floats read from the texture, its index, and bindedMatrix, the
     * combination with the bind-shape matrix that is filled during doSkinning.
     */
    public static class JointMatrixInternal {
        final Matrix4 bindedMatrix = new Matrix4();
        public float[] matrix;
        public int jointIndex;

        JointMatrixInternal(float[] array, int index) {
            matrix = array;
            jointIndex = index;
        }
    }

    private interface SkinnerCallback {
        void execute(boolean containsNormals);
    }

    /**
     * Fetches the scratch vectors once on the calling thread and reuses them for every vertex in
     * order, since doSkinningForVertice overwrites them on each call.
     */
    private class SingleThreadSkinner implements TextureCPUSkinner.SkinnerCallback {
        @Override
        public void execute(boolean containsNormals) {
            final Vector3 gp = gpTL.get();
            final Vector3 ver = verTL.get();
            final Vector3 normal = normalTL.get();
            final Vector3 j = jointsTL.get();
            final Vector3 w = weightsTL.get();
            final Vector3 veT = verSkinnedTL.get();
            final Vector3 norT = normalSkinnedTL.get();

            for (int i = 0; i < vertex.getVerticesCount(); i++) {
                doSkiningForVertice(
                        containsNormals,
                        i,
                        gp,
                        ver,
                        normal,
                        j,
                        w,
                        veT,
                        norT,
                        verticesArray,
                        normalsArray,
                        skinnedVerticesArray,
                        skinnedNormalsArray,
                        jointsArray,
                        weightsArray);
            }
        }
    }

    /**
     * Runs vertices as parallel tasks, each fetching its thread's own scratch vectors; each vertex
     * index writes only its own three slots in the output arrays.
     */
    private class MultiThreadSkinner implements TextureCPUSkinner.SkinnerCallback {
        @Override
        public void execute(boolean containsNormals) {
            IntStream.range(0, vertex.getVerticesCount()).parallel().forEach(i -> {
                final Vector3 gp = gpTL.get();
                final Vector3 ver = verTL.get();
                final Vector3 normal = normalTL.get();
                final Vector3 j = jointsTL.get();
                final Vector3 w = weightsTL.get();
                final Vector3 veT = verSkinnedTL.get();
                final Vector3 norT = normalSkinnedTL.get();

                doSkiningForVertice(
                        containsNormals,
                        i,
                        gp,
                        ver,
                        normal,
                        j,
                        w,
                        veT,
                        norT,
                        verticesArray,
                        normalsArray,
                        skinnedVerticesArray,
                        skinnedNormalsArray,
                        jointsArray,
                        weightsArray);
            });
        }
    }
}
