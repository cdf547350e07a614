package com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.PhysicsSystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Core.Components.GameController.GameController;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.ChunkSystem.VoxelChunkSpawner;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.Controller.ChunkController;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.TerrainSystem.DefaultTerrainGenerator;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.World.Instantiates.InstantiateDic;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

/**
 * A voxel world spawns its chunks around its spawner while the game runs, and a voxel body falls
 * onto the generated ground and stands on it.
 */
@RunWith(RobolectricTestRunner.class)
public class VoxelWorldFramesTest {
    private static final int W = 640, H = 480;
    private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class},
            (proxy, method, args) -> method.getReturnType() == String.class ? "" : null);
    private EditorActivity activity;

    private void frame() throws InterruptedException {
        Core.onDrawFrame(W, H, gl, null, activity);
        ShadowLooper.idleMainLooper();
        Thread.sleep(15);
    }

    private void framesUntil(BooleanSupplier condition, int max) throws InterruptedException {
        for (int i = 0; i < max && !condition.getAsBoolean(); i++) frame();
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void spawnedChunksHoldUpAFallingVoxelBody() throws Exception {
        activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        Core.swapProject("Voxels");
        Core.onSurfaceCreated(gl, null, activity, W, H);
        Core.onSurfaceChanged(W, H);
        framesUntil(WorldController::isLoaded, 400);

        GameObject world = new GameObject("Voxel World");
        VoxelChunkSpawner spawner = new VoxelChunkSpawner();
        spawner.spawnRadius = 1;
        world.addComponent(spawner);
        GameObject player = new GameObject(new Transform("Player", new Vector3(8.5f, 60, 8.5f), Transform.State.DYNAMIC));
        player.addComponent(new VoxelPhysics());
        player.addComponent(new VoxelCollider());
        WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(world, null));
        WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(player, null));

        Core.gameController.startGame(activity);
        framesUntil(GameController::isRunningExcludePaused, 400);
        // Nine chunks of 16 x 16 around the spawner at the origin.
        framesUntil(() -> spawner.spawnedCount() == 9 && ChunkController.getChunkFromBlock(8, 0, 8) != null, 400);
        assertTrue(ChunkController.getChunkFromBlock(-10, 0, 20) != null);

        // The body stops on top of the highest block under it, and stays there.
        int ground = DefaultTerrainGenerator.getGroundHeight(8, 8);
        framesUntil(() -> player.transform.getPosition().y < ground + 1.05f, 1000);
        for (int i = 0; i < 20; i++) frame();
        assertEquals(ground + 1, player.transform.getPosition().y, 0.05f);
    }
}
