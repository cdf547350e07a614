package com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.PhysicsSystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.ChunkSystem.VoxelChunkSpawner;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.Controller.ChunkController;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.TerrainSystem.DefaultTerrainGenerator;
import com.valrerix.enginestable.Engines.Engine.GameFrames;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A voxel world spawns its chunks around its spawner while the game runs, and a voxel body falls
 * onto the generated ground and stands on it.
 */
@RunWith(RobolectricTestRunner.class)
public class VoxelWorldFramesTest extends GameFrames {
    @Test
    public void spawnedChunksHoldUpAFallingVoxelBody() throws Exception {
        openWorld("Voxels");

        GameObject world = new GameObject("Voxel World");
        VoxelChunkSpawner spawner = new VoxelChunkSpawner();
        spawner.spawnRadius = 1;
        world.addComponent(spawner);
        GameObject player = new GameObject(new Transform("Player", new Vector3(8.5f, 60, 8.5f), Transform.State.DYNAMIC));
        player.addComponent(new VoxelPhysics());
        player.addComponent(new VoxelCollider());
        add(world, player);

        startGame();
        // Nine chunks of 16 x 16 around the spawner at the origin.
        framesUntil(() -> spawner.spawnedCount() == 9 && ChunkController.getChunkFromBlock(8, 0, 8) != null, 400);
        assertTrue(ChunkController.getChunkFromBlock(-10, 0, 20) != null);
        // A position at x -0.5 lies in block -1, not in block 0 beside it.
        assertTrue(ChunkController.getChunkFromBlock(-1, 0, 8).setBlock(-1, 0, 8, 0));
        assertEquals(0, ChunkController.getBlock(new JAVARuntime.Vector3(-0.5f, 0.5f, 8.5f)));

        // The body stops on top of the highest block under it, and stays there.
        int ground = DefaultTerrainGenerator.getGroundHeight(8, 8);
        framesUntil(() -> player.transform.getPosition().y < ground + 1.05f, 1000);
        frames(20);
        assertEquals(ground + 1, player.transform.getPosition().y, 0.05f);
    }
}
