/*
 * Provides block helpers for chunks: a side test that sees only one chunk's array, and a block
 * replacement that works in world coordinates. The replacement sets the block in whichever chunk
 * owns the position, found through ChunkController. It then schedules a rebuild of that chunk and
 * of any neighbouring chunk whose border faces touch the changed block.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.DataSystem;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.ChunkSystem.VoxelChunk;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.Controller.ChunkController;
import com.valrerix.enginestable.Engines.Native.Adapters.OH3LevelIntArray;

public class ChunkUtils {

    /**
     * Unlike the constructor's version, any position outside this array counts as air (0), with no
     * lookup in other chunks.
     */
    public static int determineSideBlock(int x, int y, int z, OH3LevelIntArray array) {
        try {
            return array.get(x, z, y);
        }catch (IndexOutOfBoundsException e) {
            return 0;
        }
    }

    public static void replaceGlobalBlock(VoxelChunk chunk, int x, int y, int z, int blockId) {
        // setBlock returning false is taken to mean the world position lies outside this chunk.
        boolean result = chunk.setBlock(x, y, z, blockId);

        if(!result) {
            //Nao existe o bloco dentro deste chunk
            VoxelChunk c = ChunkController.getChunkFromBlock(x, y, z);
            if(c != null) {
                // The recursion runs with the owning chunk found by world position; if no chunk
                // owns it, nothing is changed.
                replaceGlobalBlock(c, x, y, z, blockId);
            }
        }else {
            int tempX = chunk.internalBlockIndexX(x);
            int tempZ = chunk.internalBlockIndexZ(z);

            // With width 16, a local X of 15 rebuilds the chunk at x+1 and a local X of 0 rebuilds
            // the one at x-1, because their facing sides depend on this block.
            if(tempX >= chunk.getWidth() - 1) {
                VoxelChunk c = ChunkController.getChunkFromBlock(x + 1, y, z);
                if(c != null) {
                    c.scheduleReconstruct();
                }
            }else if(tempX <= 0) {
                VoxelChunk c = ChunkController.getChunkFromBlock(x - 1, y, z);
                if(c != null) {
                    c.scheduleReconstruct();
                }
            }
            // Z is checked separately from X, so a corner block can schedule one X neighbour and
            // one Z neighbour.
            if(tempZ >= chunk.getWidth() - 1) {
                VoxelChunk c = ChunkController.getChunkFromBlock(x, y, z + 1);
                if(c != null) {
                    c.scheduleReconstruct();
                }
            }else if(tempZ <= 0) {
                VoxelChunk c = ChunkController.getChunkFromBlock(x, y, z - 1);
                if(c != null) {
                    c.scheduleReconstruct();
                }
            }

            // The owning chunk is always rebuilt once the block has been set.
            chunk.scheduleReconstruct();
        }
    }

}
