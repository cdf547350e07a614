/*
 * Keeps a static, lock-guarded list of VoxelChunkSpawner instances. addChunk skips a spawner that
 * is already present, so each spawner appears at most once, and removeChunk drops it from the
 * list.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.Controller;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.ChunkSystem.VoxelChunkSpawner;

import java.util.ArrayList;
import java.util.List;

public class SpawnerController {

    private static final List<VoxelChunkSpawner> spawners = new ArrayList<>();

    public static void addChunk(VoxelChunkSpawner spawner) {
        synchronized (spawners) {
            if(!spawners.contains(spawner)) {
                spawners.add(spawner);
            }
        }
    }

    public static void removeChunk(VoxelChunkSpawner spawner) {
        synchronized (spawners) {
            spawners.remove(spawner);
        }
    }
}
