package com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valrerix.enginestable.Core.Components.GameController.GameController;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Chunk.ChunkColliderQueue;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Data.TerrainData;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Layer.TerrainLayer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Utils.STerrainRaycaster;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Utils.Table;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.GameFrames;
import com.valrerix.enginestable.Engines.Engine.Laser.LaserHit;
import com.valrerix.enginestable.Engines.Engine.Laser.Ray;
import com.valrerix.enginestable.Engines.Engine.NavMesh.NavAgent;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.Engines.Physics.Objects.PhysicsUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * A terrain is made from a new data file, sculpted and painted by its brushes, saved and loaded
 * back, and rays hit its new surface.
 */
@RunWith(RobolectricTestRunner.class)
public class STerrainTest extends GameFrames {
    private static final float E = 1e-4f;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private STerrain terrainOn(File file) {
        STerrain terrain = new STerrain(file.getAbsolutePath());
        GameObject object = new GameObject(new Transform("Terrain"));
        object.addComponent(terrain);
        terrain.gameObject = object;
        return terrain;
    }

    @Test
    public void sculptPaintSaveAndLoadBack() throws Exception {
        File file = folder.newFile("ground.tdata2");
        assertTrue(TerrainData.createDefault().serializeToFile(file));

        STerrain terrain = terrainOn(file);
        Table table = terrain.getTable();
        // 8 x 8 chunks of 33 samples sharing borders over 500 units: sample 128 lies at 250.
        assertEquals(257, table.getResolution());
        assertEquals(64, terrain.chunksCount());

        terrain.viewMode = STerrain.ViewModeSelected.Raise;
        terrain.brushLocation.set(250, 250);
        terrain.brushSize = 20;
        terrain.raiseLowerIntensity = 1;
        for (int i = 0; i < 10; i++) terrain.applyBrushPress();
        // The engine's brush image may soften the stroke, never strengthen it.
        float raised = table.getHeight(128, 128);
        assertTrue(raised > 0 && raised <= 10 * STerrain.BRUSH_STEP + E);
        // Outside the brush nothing moved.
        assertEquals(0, table.getHeight(128, 150), E);

        terrain.lower = true;
        terrain.applyBrushPress();
        assertTrue(table.getHeight(128, 128) < raised);

        terrain.viewMode = STerrain.ViewModeSelected.Level;
        terrain.levelHeight = 50;
        float before = table.getHeight(128, 128);
        terrain.applyBrushPress();
        float levelled = table.getHeight(128, 128);
        assertTrue(levelled > before && levelled <= 0.5f + E);

        // Smoothing pulls the peak toward its lower neighbours.
        terrain.viewMode = STerrain.ViewModeSelected.Smooth;
        terrain.applyBrushPress();
        assertTrue(table.getHeight(128, 128) < levelled);

        TerrainLayer grass = terrain.addLayer();
        TerrainLayer rock = terrain.addLayer();
        terrain.viewMode = STerrain.ViewModeSelected.Paint;
        terrain.lower = false;
        terrain.textureBrushSize = 10;
        terrain.paintIntensity = 1;
        terrain.selectedLayerID = 1;
        terrain.applyBrushPress();
        float rockPaint = terrain.layerDataFor(rock).getIntensity(256, 256);
        assertTrue(rockPaint > 0 && rockPaint <= STerrain.PAINT_STEP + E);
        terrain.selectedLayerID = 0;
        terrain.applyBrushPress();
        // Painting grass takes its share from the rock, so the weights stay within 1.
        float grassPaint = terrain.layerDataFor(grass).getIntensity(256, 256);
        assertTrue(grassPaint > 0);
        assertEquals(rockPaint * (1 - grassPaint), terrain.layerDataFor(rock).getIntensity(256, 256), E);
        assertEquals(0, terrain.layerDataFor(grass).getIntensity(300, 300), E);
        float rockLeft = terrain.layerDataFor(rock).getIntensity(256, 256);

        // Erasing lowers only the selected layer.
        terrain.lower = true;
        terrain.applyBrushPress();
        float grassLeft = terrain.layerDataFor(grass).getIntensity(256, 256);
        assertTrue(grassLeft < grassPaint);
        assertEquals(rockLeft, terrain.layerDataFor(rock).getIntensity(256, 256), E);

        float sculpted = table.getHeight(128, 128);
        assertTrue(terrain.saveData());

        STerrain loaded = terrainOn(file);
        loaded.layers.addAll(terrain.layers);
        assertEquals(sculpted, loaded.getTable().getHeight(128, 128), E);
        assertEquals(rockLeft, loaded.layerDataFor(rock).getIntensity(256, 256), E);
        assertEquals(grassLeft, loaded.layerDataFor(grass).getIntensity(256, 256), E);

        // A ray straight down over the raised spot stops on the surface, at its height.
        Vector3 hit = new Vector3();
        assertTrue(STerrainRaycaster.traceRay(new Vector3(250, 200, 250), new Vector3(0, -1, 0), loaded, hit));
        assertEquals(sculpted * loaded.maxHeight, hit.y, 0.5f);
    }

    @Test
    public void missingOrForeignDataFileGivesFlatDefaultTerrain() throws Exception {
        File foreign = folder.newFile("other.tdata2");
        java.nio.file.Files.write(foreign.toPath(), "not a terrain".getBytes());
        STerrain terrain = terrainOn(foreign);
        assertEquals(257, terrain.getTable().getResolution());
        assertEquals(0, terrain.getTable().getHeight(10, 10), E);
        // Nothing was saved over the foreign file by loading it.
        assertEquals("not a terrain", new String(java.nio.file.Files.readAllBytes(foreign.toPath())));
    }

    /** Rays that can never reach the surface miss at once: straight down beside it, straight up over it. */
    @Test
    public void verticalRaysThatCannotReachTheSurfaceMiss() throws Exception {
        STerrain terrain = terrainOn(folder.newFile("flat.tdata2"));
        terrain.getTable();
        Vector3 hit = new Vector3();
        FutureTask<Boolean> rays = new FutureTask<>(() -> STerrainRaycaster.traceRay(new Vector3(-10, 50, 250), new Vector3(0, -1, 0), terrain, hit)
                || STerrainRaycaster.traceRay(new Vector3(250, 50, 250), new Vector3(0, 1, 0), terrain, hit));
        Thread thread = new Thread(rays);
        thread.setDaemon(true);
        thread.start();
        assertFalse(rays.get(10, TimeUnit.SECONDS));
    }

    /** While the game runs, later updates queue no further collider build while one is still waiting. */
    @Test
    public void runningGameQueuesOneColliderBuildPerChunk() throws Exception {
        STerrain terrain = terrainOn(folder.newFile("play.tdata2"));
        terrain.getTable();
        terrain.chunkFirstCollider = STerrain.LoadType.Async;
        java.util.concurrent.CountDownLatch hold = new java.util.concurrent.CountDownLatch(1);
        ChunkColliderQueue.add(() -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        });
        GameController.gameRunning = true;
        try {
            for (int i = 0; i < 3; i++) terrain.parallelUpdate(terrain.gameObject, false);
            java.lang.reflect.Field queued = STerrain.class.getDeclaredField("colliderThreads");
            queued.setAccessible(true);
            assertEquals(terrain.chunksCount(), ((java.util.Map<?, ?>) queued.get(terrain)).size());
        } finally {
            GameController.gameRunning = false;
            ChunkColliderQueue.clear();
            hold.countDown();
        }
    }

    /**
     * A 30 x 30 terrain placed at (40, 0, 40) in the editor, with a nav agent, and then moved as
     * the inspector does to X 100: its nav mesh and colliders lie where it is
     * drawn.
     */
    @Test
    public void navMeshAndCollidersFollowTheTerrainsPlace() throws Exception {
        openWorld("Terrain");
        STerrain terrain = new STerrain();
        terrain.width = 30;
        GameObject ground = new GameObject(new Transform("Terrain", new Vector3(40, 0, 40)));
        ground.addComponent(terrain);
        add(ground);
        NavAgent agent = new NavAgent();
        WorldController.loadedWorld.getNavMeshSettings().agentList.add(agent);
        // Asked between frames, as a path finder asks, until the bake holds both points.
        framesUntil(() -> Engine.worldNavMesh.getDataForAgent(agent).findPath(new Vector3(43, 0, 43), new Vector3(55, 0, 55), 4) != null, 1000);

        ground.transform.getPosition().x = 100;
        ground.transform.recalculateHierarchyMatricesImmediate();
        framesUntil(() -> rayDownHits(115, 55) == ground, 200);
        assertNull(rayDownHits(55, 55));
        framesUntil(() -> Engine.worldNavMesh.getDataForAgent(agent).findPath(new Vector3(103, 0, 43), new Vector3(115, 0, 55), 4) != null, 1000);
    }

    private static GameObject rayDownHits(float x, float z) {
        LaserHit hit = PhysicsUtils.traceRayRuntime(new Ray(new Vector3(x, 50, z), new Vector3(0, -1, 0), 100), Engine.physicsEngine.dynamicsWorld);
        return hit == null ? null : hit.gameObject;
    }
}
