/*
 * Keeps the height-map texture, layer maps and physics collider for one square region of the
 * terrain's shared height table. parallelUpdate places the chunk, repaints the height map,
 * rebuilds the collider when flagged, syncs layer maps with the terrain's layers and refreshes the
 * nav mesh; update then applies the layer and height-map results, and loadAsync runs both phases
 * in one call. A collider build, either inline or queued on the terrain's collider thread, leaves
 * a pending collider and raises a swap flag. The next height-map pass then swaps that collider
 * into the terrain. applyHeightmap and applyCollider request a rebuild and withdraw any queued
 * build.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Chunk;

import android.opengl.Matrix;

import com.bulletphysics.collision.shapes.BvhTriangleMeshShape;
import com.valrerix.enginestable.Core.Components.GameController.GameController;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Collider.ColliderNavMesh;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Layer.TerrainLayer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Layer.TerrainLayerData;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.STerrain;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Utils.Table;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Utils.TerrainPlane;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Utils.TerrainResolutions;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Utils.TerrainTexture;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.Texture.TextureInstance;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.TextureConfig;
import com.valrerix.enginestable.Engines.Engine.Vector.Matrix4;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;
import com.valrerix.enginestable.Engines.Physics.Objects.NativeIndexedMesh;
import com.valrerix.enginestable.Engines.Physics.Objects.NativeTriangleIndexVertexArray;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.MatrixUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class TerrainChunk {
    private float positionX;
    private float positionY;
    /**
     * Heights are split into three bands of one third each, one per colour channel; a height of
     * 0.5 gives R = clamp(0.5 to 0..1/3) * 3 = 1, G = (0.5 - 1/3) * 3 = 0.5 and B = 0.
     */
    private final float totalSteps = 3f;
    private final float step = 1f / totalSteps;

    /**
     * Staging lists below are filled elsewhere and drained in parallelUpdateLayers while
     * layerMapList is locked.
     */
    private final List<LayerMap> layerMapList = new ArrayList<>();
    private final List<LayerMap> removeLayerMapList = new ArrayList<>();
    private final List<LayerMap> invalidateLayerMapList = new ArrayList<>();

    /**
     * Height-map start and resolution index this chunk's region in the shared table; the
     * texture-map start is handed to each new LayerMap.
     */
    private final int heightMapStartX, heightMapStartY, heightMapResolution, textureMapStartX, textureMapStartY;
    /**
     * activeCollider is registered with the terrain, pendingCollider is built but not yet added;
     * the swap happens at the end of parallelUpdateHeightMap.
     */
    private ChunkCollider activeCollider, pendingCollider;
    // A new chunk builds its first collider on its first height-map pass.
    private boolean pendingUpdateCollider = true;
    private ColliderNavMesh navMesh;

    /**
     * Set by buildCollider once pendingCollider is ready; its monitor also guards every write of
     * pendingCollider and activeCollider during a swap.
     */
    private final AtomicBoolean requestSwapCollider = new AtomicBoolean();
    /**
     * True while a build runnable is queued, so a second build is not queued before the first
     * finishes.
     */
    private final AtomicBoolean asyncGenerating = new AtomicBoolean();

    /**
     * Per-thread scratch objects let builds running on different threads use their own vector and
     * matrix.
     */
    private static final ThreadLocal<Vector3> vector3TL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };

    private static final ThreadLocal<Matrix4> matrix4TL = new ThreadLocal<Matrix4>() {
        @Override
        protected Matrix4 initialValue() {
            return new Matrix4();
        }
    };

    /**
     * Kept so a queued build can be withdrawn through terrain.interruptCollider; the runnable
     * clears it when it finishes.
     */
    private Runnable asyncRunnable;

    /**
     * Gives the nav mesh the collider's geometry, preferring the active collider, falling back to
     * the pending one, and null when neither exists; the identity matrix fits because
     * buildCollider already moves vertices by renderMatrix.
     */
    public final ColliderNavMesh.Listener colliderNavMeshListener = new ColliderNavMesh.Listener() {
        @Override
        public Vertex getVertex() {
            if (activeCollider != null) {
                Vertex vertex = new Vertex();
                vertex.setVertices(activeCollider.getVertices());
                vertex.setTriangles(activeCollider.getTriangles());
                return vertex;
            } else {
                if (pendingCollider != null) {
                    Vertex vertex = new Vertex();
                    vertex.setVertices(pendingCollider.getVertices());
                    vertex.setTriangles(pendingCollider.getTriangles());
                    return vertex;
                }
            }
            return null;
        }

        @Override
        public float[] getMatrix() {
            return Matrix4.getIdentityMatrix();
        }

        @Override
        public String getError() {
            return null;
        }

        @Override
        public boolean isActive() {
            return true;
        }
    };

    private TerrainTexture heightMap;

    /**
     * -1 makes the first updateMatrix call with a real width compute the matrix and position.
     */
    private float chunkWidth = -1;

    /**
     * Translation then scale for this chunk; locked on its own monitor because buildCollider
     * copies it.
     */
    private final float[] renderMatrix = new float[16];

    public TerrainChunk(int heightMapStartX, int heightMapStartY, int heightMapResolution, int textureMapStartX, int textureMapStartY) {
        this.heightMapStartX = heightMapStartX;
        this.heightMapStartY = heightMapStartY;
        this.heightMapResolution = heightMapResolution;
        this.textureMapStartX = textureMapStartX;
        this.textureMapStartY = textureMapStartY;
    }

    /**
     * The matrix is updated first because a collider built in the same pass reads renderMatrix.
     */
    public void parallelUpdate(final STerrain terrain, TerrainResolutions resolutions, float terrainSize3D, float terrainWidth) {
        final Table table = terrain.getTable();
        updateMatrix(resolutions, terrainSize3D, terrainWidth);

        parallelUpdateHeightMap(table, terrain);
        parallelUpdateLayers(terrain, resolutions);

        // navMesh exists only after a collider's onAttach; it gets a full update only when the
        // terrain has both path-finder flags set, otherwise a disabled update.
        if (navMesh != null) {
            if (terrain.pathFinderCollider && terrain.activePathFinder) {
                navMesh.update(terrain.gameObject, colliderNavMeshListener);
            } else {
                navMesh.disabledUpdate(terrain.gameObject, colliderNavMeshListener);
            }
        }
    }

    /**
     * Second phase after parallelUpdate: applies each layer map's prepared result, then the
     * height-map texture.
     */
    public void update(STerrain terrain, TerrainResolutions resolutions, float terrainSize3D, float terrainWidth) {
        updateLayers(terrain, resolutions);
        if (heightMap != null) {
            heightMap.update();
        }
    }

    public void loadAsync(final STerrain terrain, TerrainResolutions resolutions, float terrainSize3D, float terrainWidth) {
        final Table table = terrain.getTable();
        updateMatrix(resolutions, terrainSize3D, terrainWidth);

        parallelUpdateHeightMap(table, terrain);
        parallelUpdateLayers(terrain, resolutions);

        updateLayers(terrain, resolutions);
        if (heightMap != null) {
            heightMap.update();
        }
    }

    /**
     * Repaints the height texture, then decides whether and where to rebuild the collider, then
     * swaps in any finished collider.
     */
    private void parallelUpdateHeightMap(final Table table, final STerrain terrain) {
        try {
            if (heightMap == null) {
                // Created once; the listener reads raw table heights and splits each into the
                // three channel bands.
                heightMap = new TerrainTexture(heightMapResolution,
                        new TerrainTexture.AbsBlackPaintListener() {
                            @Override
                            public int getTableResolution() {
                                return table.getResolution();
                            }

                            @Override
                            public float getPixelR(int x, int y) {
                                return Mathf.clamp(0, table.getHeightQuick(x, y), step) * totalSteps;
                            }

                            @Override
                            public float getPixelG(int x, int y) {
                                return Mathf.clamp(0, table.getHeightQuick(x, y) - step, step) * totalSteps;
                            }

                            @Override
                            public float getPixelB(int x, int y) {
                                return Mathf.clamp(0, table.getHeightQuick(x, y) - (step * 2), step) * totalSteps;
                            }
                        },
                        TerrainTexture.PaintMode.BillinearBorders, TextureConfig.Filter.Nearest);
            }
            heightMap.parallelUpdate(heightMapResolution, heightMapStartX, heightMapStartY);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

        // While the game runs, a queued build of a chunk with no collider yet under BlockGame
        // loading is withdrawn and requested again, so the rebuild below runs on this thread.
        // Any other build in progress is left to finish.
        if (GameController.isRunning()) {
            synchronized (asyncGenerating) {
                if (asyncGenerating.get()) {
                    if (activeCollider == null) {
                        if (terrain.chunkFirstCollider == STerrain.LoadType.BlockGame) {
                            if (asyncRunnable != null) {
                                terrain.interruptCollider(asyncRunnable);
                                asyncRunnable = null;
                                synchronized (asyncGenerating) {
                                    asyncGenerating.set(false);
                                }
                                pendingUpdateCollider = true;
                            }
                        }
                    }
                }
            }
        }

        // A rebuild needs the flag and the terrain's first plane with vertices, which serves as
        // the mesh template.
        if (pendingUpdateCollider && terrain.planeCount() > 0 && terrain.canUpdateChunkColliders && terrain.planeAt(0) != null && terrain.planeAt(0).getVertices() != null) {
            boolean asyncCollider = false, async = false;

            // async means no build is queued; if one is, the flag stays set and the check repeats
            // on the next pass.
            synchronized (asyncGenerating) {
                async = !asyncGenerating.get();
            }

            boolean firstCollider = false;
            if (async) {
                // With the game stopped, a chunk that already has a collider skips the rebuild and
                // keeps the flag for later, while a chunk with none always queues its first build.
                if (GameController.isStopped()) {
                    if (activeCollider != null) {
                        async = false;
                    } else {
                        firstCollider = true;
                    }
                }
            }

            // Otherwise the terrain's load type decides: chunkFirstCollider for a chunk with no
            // collider, chunkNextCollider afterwards; a first collider under BlockGame while
            // running is therefore built inline.
            if (async) {
                if (firstCollider) {
                    asyncCollider = true;
                } else {
                    if (activeCollider == null) {
                        asyncCollider = terrain.chunkFirstCollider == STerrain.LoadType.Async;
                    } else {
                        asyncCollider = terrain.chunkNextCollider == STerrain.LoadType.Async;
                    }
                }

                if (asyncCollider) {
                    synchronized (asyncGenerating) {
                        // The flag is raised before queuing so the next pass cannot queue another
                        // build.
                        asyncGenerating.set(true);
                    }
                    asyncRunnable = new Runnable() {
                        @Override
                        public void run() {
                            buildCollider(table, terrain);

                            synchronized (asyncGenerating) {
                                asyncGenerating.set(false);
                            }
                            asyncRunnable = null;
                        }
                    };
                    terrain.addColliderThread(asyncRunnable);
                } else {
                    buildCollider(table, terrain);
                }
                // Cleared whether the build was queued or ran inline.
                pendingUpdateCollider = false;
            }
        }

        // Swap under the lock so buildCollider cannot replace pendingCollider halfway; the old
        // collider is removed before the new one is added.
        synchronized (requestSwapCollider) {
            if (requestSwapCollider.get()) {
                if (activeCollider != null) {
                    terrain.removeCollider(activeCollider);
                    activeCollider = null;
                }

                terrain.addCollider(pendingCollider);
                activeCollider = pendingCollider;

                pendingCollider = null;

                requestSwapCollider.set(false);
            }
        }
    }

    /**
     * Copies the template plane, moves each vertex by renderMatrix and replaces its height from
     * the table, then wraps the result in a BVH triangle mesh shape.
     */
    private void buildCollider(final Table table, final STerrain terrain) {
        if (terrain.planeCount() <= 0 || terrain.planeAt(0) == null || terrain.planeAt(0).getVertices() == null) {
            return;
        }

        TerrainPlane plane = terrain.planeAt(0);

        NativeTriangleIndexVertexArray nativeTriangleIndexVertexArray = new NativeTriangleIndexVertexArray();
        NativeIndexedMesh nativeIndexedMesh = new NativeIndexedMesh();
        // Sized to the template's vertex buffer capacity, which holds all transformed vertices.
        NativeFloatBuffer vertices = new NativeFloatBuffer(plane.getVertices().capacity());
        vertices.position(0);

        Matrix4 matrix = matrix4TL.get();
        // Copied under the lock so a concurrent updateMatrix cannot be seen half written.
        synchronized (renderMatrix) {
            matrix.setCollumMajorQuick(renderMatrix);
        }
        Vector3 tempVector = vector3TL.get();

        final float colliderHeight = terrain.colliderHeight;

        for (int i = 0; i < plane.getVerticesCount(); i++) {
            plane.getVerticeAt(i, tempVector);

            // The plane's local x and z, clamped to 0..1, are read before the transform and act as
            // coordinates into this chunk's table region.
            final float x = Mathf.clamp01(tempVector.x);
            final float y = Mathf.clamp01(tempVector.z);

            matrix.multQuick(tempVector, tempVector);

            // Vertices whose height factor is below 0.5 stay at height 0.
            final float useHeightMap = plane.getHeightFactor().get(i) < 0.5f ? 0 : 1;

            // With heightMapResolution 33 and x = 0.5 the column is heightMapStartX + (int)(0.5 *
            // 32) = heightMapStartX + 16; the table height is scaled by maxHeight and
            // colliderHeight.
            tempVector.y = table.getHeight(heightMapStartX + ((int) (x * (heightMapResolution - 1))), heightMapStartY + ((int) (y * (heightMapResolution - 1)))) * terrain.maxHeight * useHeightMap * colliderHeight;

            vertices.put(tempVector);
        }

        nativeIndexedMesh.vertexBase = vertices;
        // Three floats per vertex and three indices per triangle; the index buffer is shared with
        // the template plane.
        nativeIndexedMesh.vertexStride = 3;
        nativeIndexedMesh.numVertices = plane.getVerticesCount();

        nativeIndexedMesh.triangleIndexBase = plane.getTriangles();
        nativeIndexedMesh.triangleIndexStride = 3;
        nativeIndexedMesh.numTriangles = plane.getTrianglesCount();

        nativeTriangleIndexVertexArray.addIndexedMesh(nativeIndexedMesh);

        // The two true flags ask JBullet for quantized AABB compression and to build the BVH now.
        BvhTriangleMeshShape bvhTriangleMeshShape = new BvhTriangleMeshShape(nativeTriangleIndexVertexArray, true, true);

        // The new collider and the swap flag are set together; an earlier pending collider not yet
        // swapped is replaced.
        synchronized (requestSwapCollider) {
            requestSwapCollider.set(true);

            pendingCollider = new ChunkCollider(bvhTriangleMeshShape, vertices, plane.getTriangles(), new ChunkCollider.Listener() {
                @Override
                public void onAttach() {
                    if (navMesh != null) {
                        final ColliderNavMesh oldNavMesh = navMesh;

                        Engine.runOnEngine(new JAVARuntime.Runnable() {
                            @Override
                            public void run() {
                                if (oldNavMesh != null) {
                                    oldNavMesh.disabledUpdate(terrain.gameObject, colliderNavMeshListener);
                                }
                            }
                        });
                    }
                    navMesh = new ColliderNavMesh();
                }

                @Override
                public void onDetach() {
                    Engine.runOnEngine(new JAVARuntime.Runnable() {
                        @Override
                        public void run() {
                            if (navMesh != null) {
                                navMesh.disabledUpdate(terrain.gameObject, colliderNavMeshListener);
                                navMesh = null;
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Applies what each layer map prepared in parallelUpdateLayers.
     */
    private void updateLayers(STerrain terrain, TerrainResolutions resolutions) {
        synchronized (layerMapList) {
            for (int i = 0; i < layerMapList.size(); i++) {
                LayerMap map = layerMapList.get(i);
                map.update(resolutions);
            }
        }
    }

    /**
     * Adds a map slot for any new terrain layer, runs staged invalidations, drops maps holding
     * none of the terrain's layers, then prepares every remaining map.
     */
    private void parallelUpdateLayers(STerrain terrain, TerrainResolutions resolutions) {
        //Precisa colocar os que não estão alocados
        for (int i = 0; i < terrain.layersCount(); i++) {
            TerrainLayer layer = terrain.layerAt(i);
            TerrainLayerData data = terrain.layerDataFor(layer);

            if (findLayerContains(layer) == null) {
                addNewLayer(layer, data);
            }
        }

        synchronized (layerMapList) {
            synchronized (invalidateLayerMapList) {
                //Invalida vários layers
                for (int i = 0; i < invalidateLayerMapList.size(); i++) {
                    LayerMap layerMap = invalidateLayerMapList.get(i);
                    layerMap.invalidateLayers();
                }

                invalidateLayerMapList.clear();
            }

            synchronized (removeLayerMapList) {
                //Verifica se há algum layer que não tem mais
                for (int i = 0; i < layerMapList.size(); i++) {
                    LayerMap layerMap = layerMapList.get(i);

                    boolean contains = false;
                    for (int j = 0; j < terrain.layersCount(); j++) {
                        if (layerMap.contains(terrain.layerAt(j))) {
                            contains = true;
                            break;
                        }
                    }

                    if (!contains) {
                        removeLayerMapList.add(layerMap);
                    }
                }

                removeScheduledLayers();
            }

            for (int i = 0; i < layerMapList.size(); i++) {
                LayerMap map = layerMapList.get(i);
                map.parallelUpdate(resolutions);
            }
        }
    }

    /**
     * Callers hold both layerMapList and removeLayerMapList locks; each map is destroyed before it
     * leaves the list.
     */
    private void removeScheduledLayers() {
        for (int i = 0; i < removeLayerMapList.size(); i++) {
            LayerMap layerMap = removeLayerMapList.get(i);
            layerMap.destroy();
        }
        layerMapList.removeAll(removeLayerMapList);
        removeLayerMapList.clear();
    }

    /**
     * A map holds a layer when it assigns it a channel other than None.
     */
    private LayerMap findLayerContains(TerrainLayer layer) {
        synchronized (layerMapList) {
            for (int i = 0; i < layerMapList.size(); i++) {
                LayerMap layerMap = layerMapList.get(i);
                if (layerMap.determineChannelFor(layer) != LayerMap.Channel.None) {
                    return layerMap;
                }
            }
            return null;
        }
    }

    /**
     * Fills the first map with a free channel, creating a new map only when all are full.
     */
    private void addNewLayer(TerrainLayer layer, TerrainLayerData layerData) {
        synchronized (layerMapList) {
            for (int i = 0; i < layerMapList.size(); i++) {
                LayerMap layerMap = layerMapList.get(i);
                if (layerMap.hasFreeChannel()) {
                    layerMap.insertToFree(layer, layerData);
                    return;
                }
            }

            LayerMap map = new LayerMap(textureMapStartX, textureMapStartY);
            map.insertToFree(layer, layerData);
            layerMapList.add(map);
        }
    }

    /**
     * Recomputes only when the terrain width changes; with heightMapStartX 64,
     * resolutions.heightMap 256 and terrainSize3D 100, positionX is 64 / 256 * 100 = 25.
     */
    private void updateMatrix(TerrainResolutions resolutions, float terrainSize3D, float terrainWidth) {
        if (chunkWidth != terrainWidth) {
            chunkWidth = terrainWidth;

            final float newPositionX = ((float) heightMapStartX / (float) resolutions.heightMap) * terrainSize3D;
            final float newPositionY = ((float) heightMapStartY / (float) resolutions.heightMap) * terrainSize3D;

            positionX = newPositionX;
            positionY = newPositionY;

            synchronized (renderMatrix) {
                Matrix.setIdentityM(renderMatrix, 0);
                Matrix.translateM(renderMatrix, 0, newPositionX, 0, newPositionY);
                MatrixUtils.scale(renderMatrix, terrainWidth, 1, terrainWidth);
            }
        }
    }

    /**
     * Pushes the painted bitmap and requests a collider rebuild from the new heights.
     */
    public void applyHeightmap(STerrain terrain) {
        if (heightMap != null) {
            heightMap.applyBitmap();
        }

        applyCollider(terrain);
    }

    /**
     * A queued build would use old heights, so it is withdrawn and the next height-map pass builds
     * again.
     */
    public void applyCollider(STerrain terrain) {
        if (asyncRunnable != null) {
            terrain.interruptCollider(asyncRunnable);
            asyncRunnable = null;
            synchronized (asyncGenerating) {
                asyncGenerating.set(false);
            }
        }

        pendingUpdateCollider = true;
    }

    /**
     * Marks each map for repainting while holding the list lock.
     */
    public void applyAllLayers() {
        synchronized (layerMapList) {
            for (int i = 0; i < layerMapList.size(); i++) {
                layerMapList.get(i).setNeedsPaint();
            }
        }
    }

    /**
     * Marks each map for repainting, without taking the list lock.
     */
    public void applyLayers() {
        for (int i = 0; i < layerMapList.size(); i++) {
            layerMapList.get(i).setNeedsPaint();
        }
    }

    public void applyLayer(TerrainLayer layer) {
        LayerMap map = findLayerContains(layer);
        if (map != null) {
            map.setNeedsPaint();
        }
    }

    /**
     * Stages each map once; the staged maps are invalidated on the next parallelUpdateLayers.
     */
    public void invalidateLayers() {
        synchronized (invalidateLayerMapList) {
            synchronized (layerMapList) {
                //Verifica se já não foi, depois copiar.
                for (int i = 0; i < layerMapList.size(); i++) {
                    LayerMap layerMap = layerMapList.get(i);
                    if (!invalidateLayerMapList.contains(layerMap)) {
                        invalidateLayerMapList.add(layerMap);
                    }
                }
            }
        }
    }

    public float getPositionX() {
        return positionX;
    }

    public float getPositionY() {
        return positionY;
    }

    public float getChunkWidth() {
        return chunkWidth;
    }

    /**
     * Returns the live array, not a copy.
     */
    public float[] getRenderMatrix() {
        return renderMatrix;
    }

    public TextureInstance getHeightMapTexture() {
        if (heightMap != null) {
            return heightMap.getTexture();
        }
        return null;
    }

    public int mapCount() {
        return layerMapList.size();
    }

    public LayerMap mapAt(int index) {
        return layerMapList.get(index);
    }

    public boolean hasColliderActive() {
        return activeCollider != null;
    }

    /**
     * Releases the height texture and all layer maps, and unregisters the active collider from the
     * terrain.
     */
    public void destroy(STerrain terrain) {
        if (heightMap != null) {
            heightMap.destroy();
            heightMap = null;
        }
        synchronized (layerMapList) {
            for (int i = 0; i < layerMapList.size(); i++) {
                layerMapList.get(i).destroy();
            }

            layerMapList.clear();
        }

        if (activeCollider != null) {
            terrain.removeCollider(activeCollider);
            activeCollider = null;
        }
    }
}
