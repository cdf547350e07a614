/*
 * Builds a chunk's mesh faces by visiting every cell of its w×w×h block array and emitting a face
 * for each side of a solid block that touches air. Neighbours inside the array are read directly.
 * Neighbours outside it are turned into world X/Z coordinates and looked up in other chunks
 * through a per-constructor ChunkCacher. The single FaceCreationData passed in is rewritten for
 * every cell before the CubeConstructor face calls read it.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.DataSystem;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.ChunkSystem.VoxelChunk;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.Utils.ChunkCacher;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.VertexSystem.CubeConstructor;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.VertexSystem.FaceCreationData;
import com.valrerix.enginestable.Engines.Native.Adapters.OH3LevelIntArray;

public class ChunkConstructor {

    private final ChunkCacher chunkCacher;
    private final VoxelChunk voxelChunk;

    public ChunkConstructor(VoxelChunk voxelChunk) {
        chunkCacher = new ChunkCacher(6);
        this.voxelChunk = voxelChunk;
    }

    /**
     * The array is indexed as (x, z, y), and x and z both run to w, so the chunk is square in plan
     * with height h.
     */
    public void generateChunk(int w, int h, OH3LevelIntArray array, FaceCreationData data, int outerX, int outerZ) {

        for (int x = 0; x < w; x++) {
            for (int z = 0; z < w; z++) {
                for (int y = 0; y < h; y++) {
                    makeCube(x, y, z, array.get(x, z, y), data, array, outerX, outerZ);
                }
            }
        }

    }

    private void makeCube(int x, int y, int z, int blockType, FaceCreationData data, OH3LevelIntArray array, int outerX, int outerZ) {
        // The coordinates and type are written before the solid check, so data always reflects the
        // most recently visited cell, air included.
        data.x = x;
        data.y = y;
        data.z = z;
        data.blockType = blockType;
        //Se Type == 0 entao é Ar
        if (blockType > 0) {
            if(determineSideBlock(x - 1, y, z, array, outerX, outerZ) == 0) { //Right
                CubeConstructor.makeRightFace(data);
            }
            if(determineSideBlock(x + 1, y, z, array, outerX, outerZ) == 0) {
                CubeConstructor.makeLeftFace(data);
            }
            if(determineSideBlock(x, y - 1, z, array, outerX, outerZ) == 0) {
                CubeConstructor.makeBottomFace(data);
            }
            if(determineSideBlock(x, y + 1, z, array, outerX, outerZ) == 0) {
                CubeConstructor.makeTopFace(data);
            }
            if(determineSideBlock(x, y, z + 1, array, outerX, outerZ) == 0) {
                CubeConstructor.makeFrontFace(data);
            }
            if(determineSideBlock(x, y, z - 1, array, outerX, outerZ) == 0) {
                CubeConstructor.makeBackFace(data);
            }
        }
    }

    /**
     * Returns the block at a chunk-local position. When array.get throws
     * IndexOutOfBoundsException, the neighbour is read from another chunk instead, and 0 (air) is
     * returned if that fails or the owning chunk reports a negative block.
     */
    public int determineSideBlock(int x, int y, int z, OH3LevelIntArray array, int outerX, int outerZ) {

        try {
            return array.get(x, z, y);
        }catch (IndexOutOfBoundsException e) {

            // Only X and Z are offset into world space; a y below 0 or at h also reaches this
            // branch and is passed on unchanged.
            int globalX = outerX + x;
            int globalZ = outerZ + z;
            VoxelChunk chunk = null;

            // For example, with outerX=16 and x=-1 the lookup uses globalX=15 in the chunk to the
            // west.
            chunk = chunkCacher.getChunkFromBlock(globalX, y, globalZ);

            if(chunk != null) {
                int block = chunk.getBlock(globalX, y, globalZ);

                if(block >= 0) {
                    return block;
                }
            }

            // Treating a missing neighbour as air means faces are built on the side of a chunk
            // border that has no loaded chunk.
            return 0;
        }
    }
}
