/*
 * Runs the same neighbour tests as ChunkConstructor over a chunk's block array, but only counts
 * faces into a ChunkSimData. Every cell of the w×w×h array is visited. Each of the six sides of a
 * solid block whose neighbour is air adds one face's worth of counts through
 * CubeConstructor.simulateFace. Neighbours outside the array are resolved through a per-simulator
 * ChunkCacher using world X/Z, as in the constructor.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.DataSystem;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.ChunkSystem.VoxelChunk;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.Utils.ChunkCacher;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.VertexSystem.CubeConstructor;
import com.valrerix.enginestable.Engines.Native.Adapters.OH3LevelIntArray;

/**
 * Construtor responsável por percorrer os voxels
 * e acumular contagem de vértices, triângulos, normais
 * e UVs sem criar realmente os dados completos.
 */
public class ChunkSimulator {

    private final ChunkCacher chunkCacher;
    private final VoxelChunk voxelChunk;

    public ChunkSimulator(VoxelChunk voxelChunk) {
        chunkCacher = new ChunkCacher(6);
        this.voxelChunk = voxelChunk;
    }

    /**
     * Uses the same (x, z, y) array order and square w×w footprint as
     * ChunkConstructor.generateChunk, so the two walks cover the same cells.
     */
    public void generateChunk(int w, int h, OH3LevelIntArray array, ChunkSimData simData, int outerX, int outerZ) {
        for (int x = 0; x < w; x++) {
            for (int z = 0; z < w; z++) {
                for (int y = 0; y < h; y++) {
                    makeCube(x, y, z, array.get(x, z, y), simData, array, outerX, outerZ);
                }
            }
        }
    }

    private void makeCube(int x, int y, int z, int blockType, ChunkSimData simData, OH3LevelIntArray array, int outerX, int outerZ) {

        // A block type of 0 or below adds nothing; only positive types can contribute faces.
        if (blockType > 0) {

            //Right
            if (determineSideBlock(x - 1, y, z, array, outerX, outerZ) == 0) {
                // Each side that passes its air test adds one simulateFace call, so a block with
                // air on all six sides adds six calls to simData.
                CubeConstructor.simulateFace(simData);
            }
            //Left
            if (determineSideBlock(x + 1, y, z, array, outerX, outerZ) == 0) {
                CubeConstructor.simulateFace(simData);
            }
            //Bottom
            if (determineSideBlock(x, y - 1, z, array, outerX, outerZ) == 0) {
                CubeConstructor.simulateFace(simData);
            }
            //Top
            if (determineSideBlock(x, y + 1, z, array, outerX, outerZ) == 0) {
                CubeConstructor.simulateFace(simData);
            }
            //Front
            if (determineSideBlock(x, y, z + 1, array, outerX, outerZ) == 0) {
                CubeConstructor.simulateFace(simData);
            }
            //Back
            if (determineSideBlock(x, y, z - 1, array, outerX, outerZ) == 0) {
                CubeConstructor.simulateFace(simData);
            }
        }
    }

    /**
     * Reads the local array first; a position outside it throws IndexOutOfBoundsException and is
     * looked up in world space instead.
     */
    public int determineSideBlock(int x, int y, int z, OH3LevelIntArray array, int outerX, int outerZ) {
        try {
            return array.get(x, z, y);
        } catch (IndexOutOfBoundsException e) {
            // Only X and Z get the chunk offset; y is passed through as is, so a y outside 0..h-1
            // is looked up unchanged.
            int globalX = outerX + x;
            int globalZ = outerZ + z;
            VoxelChunk chunk = chunkCacher.getChunkFromBlock(globalX, y, globalZ);
            if (chunk != null) {
                int block = chunk.getBlock(globalX, y, globalZ);
                // A negative result from the neighbour chunk is not returned but falls through to
                // air.
                if (block >= 0) return block;
            }
            // A missing neighbour chunk counts as air, so border faces are counted just as the
            // constructor would build them.
            return 0;
        }
    }
}
