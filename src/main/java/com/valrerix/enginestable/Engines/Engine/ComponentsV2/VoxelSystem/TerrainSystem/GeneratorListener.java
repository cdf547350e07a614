/*
 * Declares the callbacks terrain generation relies on: per-column ground height, per-block type
 * given that height, and loading and storing a chunk's OH3LevelIntArray by chunk coordinates.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.TerrainSystem;

import com.valrerix.enginestable.Engines.Native.Adapters.OH3LevelIntArray;

public interface GeneratorListener {
    int getGroundHeight(int worldX, int worldZ);

    int getBlockType(int worldX, int worldY, int worldZ, int groundHeight);

    OH3LevelIntArray loadChunk(int chunkX, int chunkZ);

    void storeChunk(OH3LevelIntArray result, int chunkX, int chunkZ);
}
