/*
 * Deforms a mesh's positions and normals on the CPU from joint matrices. Each doSkinning call
 * applies a pending mesh and sizes the working arrays for it. It then combines the bind shape
 * matrix with every joint matrix, copies the mesh's source data when the mesh changed, and blends
 * each vertex from up to three weighted joints. The results go into native Vector3 buffers that
 * getVertices and getNormals expose. setVertex must have supplied a mesh before the first
 * doSkinning, since the current mesh is read without a null check.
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

import java.util.stream.IntStream;

public class CPUSkinner {
    private final SkinnerCallback skinnerCallback;
    /**
     * Transformed vertices (new coordinate space)
     */
    private Vector3Buffer skinnedVertices = null;
    /**
     * Transformed normals (new coordinate space)
     */
    private Vector3Buffer skinnedNormals = null;
    /**
     * Source vertices copied from the mesh
     */
    private float[] verticesArray = null;
    /**
     * Source normals copied from the mesh
     */
    private float[] normalsArray = null;
    /**
     * Transformed vertices (new coordinate space)
     */
    private float[] skinnedVerticesArray = null;
    /**
     * Transformed normals (new coordinate space)
     */
    private float[] skinnedNormalsArray = null;
    /**
     * Joint indices and weights, three floats per vertex, laid out parallel to verticesArray.
     */
    private float[] jointsArray = null;
    private float[] weightsArray = null;
    private Vertex vertex; //mesh vertex info
    private Matrix4 matrix4fBind = null;
    /**
     * Indexed by jointIndex, not by position in the incoming array, so the joint values stored in
     * the vertex data can look up their matrix directly.
     */
    private JointMatrixInternal[] orderedMatrices;
    private ThreadLocal<Matrix4> matrix4fTL = null;
    private ThreadLocal<Vector3> gpTL = null;
    private ThreadLocal<Vector3> verTL = null;
    private ThreadLocal<Vector3> normalTL = null;
    private ThreadLocal<Vector3> jointsTL = null;
    private ThreadLocal<Vector3> weightsTL = null;
    private ThreadLocal<Vector3> verSkinnedTL = null;
    private ThreadLocal<Vector3> normalSkinnedTL = null;
    private boolean initialized = false;
    private boolean skinned = false;
    /**
     * Mesh whose source arrays were last copied; comparing against it avoids re-reading the native
     * buffers every frame.
     */
    private Vertex loadedVertex;
    /**
     * Pending mesh from setVertex, applied at the start of the next doSkinning so a swap takes
     * effect only between skinning runs.
     */
    private Vertex newVertex;

    public CPUSkinner() {
        new Memory().update(Main.getContext());
        skinnerCallback = new SingleThreadSkinner();
    }

    public void setVertex(Vertex vertex) {
        this.newVertex = vertex;
    }

    public void doSkinning(ScratchTexture textBuffer, JointMatrix[] newMatrices) {
        if (this.newVertex != null) {
            this.vertex = this.newVertex;
            // Dropping the output buffers makes checkBuffers rebuild them for the new mesh, and
            // getVertices returns null until this mesh skins successfully.
            skinnedNormals = null;
            skinnedVertices = null;
            this.newVertex = null;
        }

        // A mesh without joints or weights is not skinned: isSkinned reports false and the output
        // buffers keep whatever they last held.
        if (vertex.getWeights() == null || vertex.getJoints() == null) {
            skinned = false;
            return;
        }

        checkBuffers();
        initialize();

        if (vertex.getBindShapeMatrix() != null) {
            matrix4fBind.set(vertex.getBindShapeMatrix(), false);
        } else {
            matrix4fBind.loadIdentity();
        }

        // A same-length array is reused so its JointMatrixInternal entries and their matrices
        // survive across frames; a length change discards all cached entries.
        if (orderedMatrices == null || orderedMatrices.length != newMatrices.length)
            orderedMatrices = new JointMatrixInternal[newMatrices.length];

        for (int i = 0; i < newMatrices.length; i++) {
            JointMatrix newMatrix = newMatrices[i];

            if (newMatrix != null) {
                // Entries with a negative jointIndex are skipped and their slot keeps its previous
                // matrix or stays null. A jointIndex must be below newMatrices.length to fit the
                // array.
                if (newMatrix.jointIndex < 0) continue;

                JointMatrixInternal jn = orderedMatrices[newMatrix.jointIndex];

                if (jn == null) {
                    orderedMatrices[newMatrix.jointIndex] = jn = new JointMatrixInternal(newMatrix);
                } else {
                    jn.setJointMatrix(newMatrix);
                }
                // Writes the bind shape matrix combined with this joint's matrix into the entry's
                // bindedMatrix, which the per-vertex pass reads.
                matrix4fBind.multCollumMajorMatrix(newMatrix.matrix, jn.bindedMatrix);
            }
        }

        // Normals are used only when there is at least one per vertex. For example, 100 vertices
        // with 80 normals skins positions only, and the normal buffer is left unchanged.
        boolean hasNormal = vertex.getNormals() != null && vertex.getNormalsCount() >= vertex.getVerticesCount();
        // Source data is re-read only when the mesh instance differs from the last one skinned, or
        // after clear has reset loadedVertex. Edits made in place to the same mesh's buffers are
        // not picked up.
        if (loadedVertex != vertex) { // mesh vertex data updated
            vertex.getVertices().get(verticesArray);
            if (hasNormal)
                vertex.getNormals().get(normalsArray);
            vertex.getJoints().get(jointsArray);
            vertex.getWeights().get(weightsArray);
        }
        // The constructor always installs SingleThreadSkinner, so vertices are processed in order
        // on the calling thread.
        skinnerCallback.execute(hasNormal);

        // Results reach the native buffers only after every vertex is done, so readers never see a
        // half-updated frame.
        skinnedVertices.getBuffer().set(skinnedVerticesArray);

        if (hasNormal)
            skinnedNormals.getBuffer().set(skinnedNormalsArray);

        skinned = true;
        loadedVertex = vertex;
    }

    private interface SkinnerCallback {
        void execute(boolean hasNormal);
    }

    private class SingleThreadSkinner implements SkinnerCallback {
        @Override
        public void execute(boolean hasNormal) {
            // With a single thread, one set of scratch vectors is fetched once and reused for
            // every vertex.
            final Vector3 gp_ = gpTL.get();
            final Vector3 ver_ = verTL.get();
            final Vector3 normal_ = normalTL.get();
            final Vector3 jc = jointsTL.get();
            final Vector3 wc = weightsTL.get();
            final Vector3 ver_skinned = verSkinnedTL.get();
            final Vector3 normal_skinned = normalSkinnedTL.get();

            for (int i = 0; i < vertex.getVerticesCount(); i++) {
                doSkiningForVertice(
                        hasNormal, i,
                        gp_, ver_, normal_, jc, wc, ver_skinned, normal_skinned,
                        verticesArray, normalsArray, skinnedVerticesArray, skinnedNormalsArray, jointsArray, weightsArray
                );
            }
        }
    }

    private class MultiThreadSkinner implements SkinnerCallback {
        @Override
        public void execute(boolean hasNormal) {
            // Each index fetches its scratch vectors from the thread-locals, so every worker
            // thread has its own. The shared arrays are written only at that vertex's three slots,
            // so threads never write the same element.
            IntStream.range(0, vertex.getVerticesCount()).parallel().forEach(i -> {
                final Vector3 gp_ = gpTL.get();
                final Vector3 ver_ = verTL.get();
                final Vector3 normal_ = normalTL.get();
                final Vector3 jc = jointsTL.get();
                final Vector3 wc = weightsTL.get();
                final Vector3 ver_skinned = verSkinnedTL.get();
                final Vector3 normal_skinned = normalSkinnedTL.get();

                doSkiningForVertice(
                        hasNormal, i,
                        gp_, ver_, normal_, jc, wc, ver_skinned, normal_skinned,
                        verticesArray, normalsArray, skinnedVerticesArray, skinnedNormalsArray, jointsArray, weightsArray
                );
            });
        }
    }

    private void doSkiningForVertice(
            boolean hasNormal,
            int i,
            final Vector3 gp_,
            final Vector3 ver_,
            final Vector3 normal_,
            final Vector3 jc,
            final Vector3 wc,
            final Vector3 ver_skinned,
            final Vector3 normal_skinned,
            final float[] verticesArray,
            final float[] normalsArray,
            final float[] skinnedVerticesArray,
            final float[] skinnedNormalsArray,
            final float[] jointsArray,
            final float[] weightsArray
    ) {

        // Every per-vertex array uses a stride of three. Vertex 2 gives j = 6 and reads elements
        // 6, 7 and 8 of positions, normals, joints and weights alike, which limits each vertex to
        // three joint influences.
        int j = i * 3;
        ver_.x = verticesArray[j];
        ver_.y = verticesArray[j + 1];
        ver_.z = verticesArray[j + 2];

        if (hasNormal) {
            normal_.x = normalsArray[j];
            normal_.y = normalsArray[j + 1];
            normal_.z = normalsArray[j + 2];
        }

        jc.x = jointsArray[j];
        jc.y = jointsArray[j + 1];
        jc.z = jointsArray[j + 2];

        wc.x = weightsArray[j];
        wc.y = weightsArray[j + 1];
        wc.z = weightsArray[j + 2];

        // Joint values are floats truncated to an int index. An index out of range, or one whose
        // slot was never filled, resolves to null and is ignored. With three matrices and joints
        // (4, 1, -1), only the second influence uses a matrix.
        JointMatrixInternal tm1 = jc.x >= 0 && jc.x < orderedMatrices.length ? orderedMatrices[(int) jc.x] : null;
        JointMatrixInternal tm2 = jc.y >= 0 && jc.y < orderedMatrices.length ? orderedMatrices[(int) jc.y] : null;
        JointMatrixInternal tm3 = jc.z >= 0 && jc.z < orderedMatrices.length ? orderedMatrices[(int) jc.z] : null;

        // The accumulators are reused across vertices, so they must start at zero for each one.
        ver_skinned.set(0);
        normal_skinned.set(0);

        // No joint with a positive weight: keep the vertex untransformed
        if ((tm1 == null || wc.x <= 0) && (tm2 == null || wc.y <= 0) && (tm3 == null || wc.z <= 0)) {

            skinnedVerticesArray[j] = ver_.x;
            skinnedVerticesArray[j + 1] = ver_.y;
            skinnedVerticesArray[j + 2] = ver_.z;

            if (hasNormal) {
                skinnedNormalsArray[j] = normal_.x;
                skinnedNormalsArray[j + 1] = normal_.y;
                skinnedNormalsArray[j + 2] = normal_.z;
            }
            return;
        }

        // Each influence transforms the position by its joint's combined matrix and adds the
        // result scaled by the weight. Weights are not renormalized: if joint A moves a vertex to
        // (2,0,0) and joint B to (4,0,0), weights 0.5 and 0.5 give (3,0,0), while 0.5 and 0 give
        // (1,0,0).
        if (tm1 != null && wc.x > 0) {
            Matrix4 mat_ = tm1.bindedMatrix;
            float weight = wc.x;

            mat_.multQuick(ver_, gp_);
            ver_skinned.addLocal(gp_, weight);

            if (hasNormal) {
                mat_.multNormalQuick(normal_, gp_);
                normal_skinned.addLocal(gp_, weight);
            }
        }

        if (tm2 != null && wc.y > 0) {
            Matrix4 mat_ = tm2.bindedMatrix;
            float weight = wc.y;

            mat_.multQuick(ver_, gp_);
            ver_skinned.addLocal(gp_, weight);

            if (hasNormal) {
                mat_.multNormalQuick(normal_, gp_);
                normal_skinned.addLocal(gp_, weight);
            }
        }

        if (tm3 != null && wc.z > 0) {
            Matrix4 mat_ = tm3.bindedMatrix;
            float weight = wc.z;

            mat_.multQuick(ver_, gp_);
            ver_skinned.addLocal(gp_, weight);

            if (hasNormal) {
                mat_.multNormalQuick(normal_, gp_);
                normal_skinned.addLocal(gp_, weight);
            }
        }

        skinnedVerticesArray[j] = ver_skinned.x;
        skinnedVerticesArray[j + 1] = ver_skinned.y;
        skinnedVerticesArray[j + 2] = ver_skinned.z;

        if (hasNormal) {
            // A weighted sum of differently oriented unit normals is shorter than unit length, so
            // it is rescaled after blending.
            normal_skinned.normalizeLocal();
            skinnedNormalsArray[j] = normal_skinned.x;
            skinnedNormalsArray[j + 1] = normal_skinned.y;
            skinnedNormalsArray[j + 2] = normal_skinned.z;
        }
    }

    /**
     * Check the buffers created for transformed vertices data
     */
    private void checkBuffers() {
        // The native buffer is sized in vectors from the vertex count, while the float array is
        // sized from the source buffer's capacity in floats. Both are rebuilt when the count
        // changes or after clear has nulled the arrays.
        if (skinnedVertices == null || skinnedVertices.capacity() != vertex.getVerticesCount() || skinnedVerticesArray == null) {
            skinnedVertices = BufferUtils.createVector3Buffer(vertex.getVerticesCount());
            skinnedVertices.setVboEnabled(false);
            skinnedVerticesArray = new float[vertex.getVertices().capacity()];
        }
        // Normal outputs are created only when the mesh has normals, and are sized from the normal
        // count instead of the vertex count.
        if (vertex.getNormals() != null && (skinnedNormals == null || skinnedNormals.capacity() != vertex.getNormalsCount() || skinnedNormalsArray == null)) {
            skinnedNormals = BufferUtils.createVector3Buffer(vertex.getNormalsCount());
            skinnedNormals.setVboEnabled(false);
            skinnedNormalsArray = new float[vertex.getNormals().capacity()];
        }

        // Each source array must match its native buffer's capacity so that the bulk get in
        // doSkinning fills it exactly.
        if (verticesArray == null || verticesArray.length != vertex.getVertices().capacity())
            verticesArray = new float[vertex.getVertices().capacity()];

        if (vertex.getNormals() != null && (normalsArray == null || normalsArray.length != vertex.getNormals().capacity()))
            normalsArray = new float[vertex.getNormals().capacity()];

        if (jointsArray == null || jointsArray.length != vertex.getJoints().capacity())
            jointsArray = new float[vertex.getJoints().capacity()];

        if (weightsArray == null || weightsArray.length != vertex.getWeights().capacity())
            weightsArray = new float[vertex.getWeights().capacity()];
    }

    /**
     * Creates the per-thread scratch objects and the bind matrix once, on first use; after clear
     * it runs again on the next doSkinning.
     */
    private void initialize() {
        if (!initialized) {

            if (matrix4fTL == null)
                matrix4fTL = new ThreadLocal<Matrix4>() {
                    @Override
                    protected Matrix4 initialValue() {
                        return new Matrix4();
                    }
                };

            if (gpTL == null)
                gpTL = new ThreadLocal<Vector3>() {
                    @Override
                    protected Vector3 initialValue() {
                        return new Vector3();
                    }
                };

            if (verTL == null)
                verTL = new ThreadLocal<Vector3>() {
                    @Override
                    protected Vector3 initialValue() {
                        return new Vector3();
                    }
                };

            if (normalTL == null)
                normalTL = new ThreadLocal<Vector3>() {
                    @Override
                    protected Vector3 initialValue() {
                        return new Vector3();
                    }
                };

            if (jointsTL == null)
                jointsTL = new ThreadLocal<Vector3>() {
                    @Override
                    protected Vector3 initialValue() {
                        return new Vector3();
                    }
                };

            if (weightsTL == null)
                weightsTL = new ThreadLocal<Vector3>() {
                    @Override
                    protected Vector3 initialValue() {
                        return new Vector3();
                    }
                };

            if (verSkinnedTL == null)
                verSkinnedTL = new ThreadLocal<Vector3>() {
                    @Override
                    protected Vector3 initialValue() {
                        return new Vector3();
                    }
                };

            if (normalSkinnedTL == null)
                normalSkinnedTL = new ThreadLocal<Vector3>() {
                    @Override
                    protected Vector3 initialValue() {
                        return new Vector3();
                    }
                };

            if (matrix4fBind == null)
                matrix4fBind = new Matrix4();

            initialized = true;
        }
    }

    /**
     * Releases scratch objects and working arrays, but keeps the output buffers, the joint cache
     * and the skinned flag. getVertices still returns the last result, and the next doSkinning
     * reallocates everything and re-reads the source data.
     */
    public void clear() {
        if (initialized) {
            matrix4fTL = null;
            gpTL = null;
            verTL = null;
            normalTL = null;
            jointsTL = null;
            weightsTL = null;
            verSkinnedTL = null;
            normalSkinnedTL = null;
            matrix4fBind = null;
            verticesArray = null;
            normalsArray = null;
            skinnedVerticesArray = null;
            skinnedNormalsArray = null;
            jointsArray = null;
            weightsArray = null;
            loadedVertex = null;
            initialized = false;
        }
    }

    /**
     * Set true after a completed run and false when the mesh lacks joints or weights; clear does
     * not reset it.
     */
    public boolean isSkinned() {
        return skinned;
    }

    public NativeFloatBuffer getVertices() {
        return skinnedVertices == null ? null : skinnedVertices.getBuffer();
    }

    public NativeFloatBuffer getNormals() {
        return skinnedNormals == null ? null : skinnedNormals.getBuffer();
    }

    /**
     * Pairs the most recent joint matrix with a reusable matrix that holds its product with the
     * bind shape matrix; bindedMatrix is final so no matrix is allocated per frame.
     */
    public static class JointMatrixInternal {
        JointMatrix jointMatrix;
        final Matrix4 bindedMatrix = new Matrix4();

        JointMatrixInternal(JointMatrix jointMatrix) {
            this.jointMatrix = jointMatrix;
        }

        void setJointMatrix(JointMatrix jointMatrix) {
            this.jointMatrix = jointMatrix;
        }
    }
}
