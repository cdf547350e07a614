/*
 * Produces procedural terrain from 2D simplex noise. A column's ground height comes from noise
 * sampled at world X and Z, and each block's type is picked by comparing its Y with that height.
 * DEFAULT_GENERATOR exposes both static methods through GeneratorListener, with chunk loading and
 * storing left empty.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.TerrainSystem;

import com.valrerix.enginestable.Engines.Native.Adapters.OH3LevelIntArray;
import com.valrerix.enginestable.Engines.Utils.PerlinNoise.SimplexNoise;

public class DefaultTerrainGenerator {
    public static final GeneratorListener DEFAULT_GENERATOR = new GeneratorListener() {
        @Override
        public int getGroundHeight(int worldX, int worldZ) {
            return DefaultTerrainGenerator.getGroundHeight(worldX, worldZ);
        }

        @Override
        public int getBlockType(int worldX, int worldY, int worldZ, int groundHeight) {
            return DefaultTerrainGenerator.getBlockType(worldX, worldY, worldZ, groundHeight);
        }

        @Override
        public OH3LevelIntArray loadChunk(int chunkX, int chunkZ) {
            return null;
        }

        @Override
        public void storeChunk(OH3LevelIntArray result, int chunkX, int chunkZ) {

        }
    };

    private static float scale = 50;

    public static int getGroundHeight(int worldX, int worldZ) {
        // Coordinates are divided by scale (50) before sampling, and the noise value n is mapped
        // by (n + 1) / 2 * 15, truncated, then offset by 30; noise 0 gives 7.5, then 7, then
        // height 37.
        return (int) (((float) SimplexNoise.noise((float) worldX / scale, (float) worldZ / scale) + 1f) / 2f * 15) + 30;
    }

    public static int getBlockType(int worldX, int worldY, int worldZ, int groundHeight) {
        // With ground height 37, Y 38 and up is 0, Y 34 to 37 (the top four layers) is 1, and Y 33
        // and below is 2.
        if (worldY > groundHeight) return 0;
        if (worldY < groundHeight - 3) return 2;
        return 1;

    }
}
