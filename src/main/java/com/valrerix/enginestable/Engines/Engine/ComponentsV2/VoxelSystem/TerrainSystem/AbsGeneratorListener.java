/*
 * Supplies a do-nothing GeneratorListener: ground height and block type are always 0, loadChunk
 * returns null and storeChunk ignores its input, so a subclass can override just the callbacks it
 * needs.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.TerrainSystem;

import com.valrerix.enginestable.Engines.Native.Adapters.OH3LevelIntArray;

public class AbsGeneratorListener implements GeneratorListener {
    @Override
    public int getGroundHeight(int x, int z) {
        return 0;
    }

    @Override
    public int getBlockType(int worldX, int worldY, int worldZ, int groundHeight) {
        return 0;
    }

    @Override
    public OH3LevelIntArray loadChunk(int chunkX, int chunkZ) {
        return null;
    }

    @Override
    public void storeChunk(OH3LevelIntArray result, int chunkX, int chunkZ) {

    }
}
