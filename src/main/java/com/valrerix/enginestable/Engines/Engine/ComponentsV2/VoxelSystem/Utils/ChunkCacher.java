/*
 * Keeps a small most-recently-used cache of chunks for block lookups by world coordinate.
 * getChunkFromBlock scans the cache first, clearing entries whose game objects are garbage and
 * moving a match to the front. On a miss it asks ChunkController and pushes the result to the
 * front. getBlock builds on it and returns the chunk's block type, or -1.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.Utils;

import JAVARuntime.Vector3;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.ChunkSystem.VoxelChunk;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.Controller.ChunkController;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;

public class ChunkCacher {
    private VoxelChunk[] chunks;
    /**
     * Always equals the array length; slots can still hold null once garbage entries are cleared.
     */
    private int count;

    /**
     * With a cache size of 0, storing a found chunk at slot 0 throws an index exception that the
     * catch in getChunkFromBlock absorbs, so every lookup returns null.
     */
    public ChunkCacher(int cache) {
        this.chunks = new VoxelChunk[cache];
        this.count = cache;
    }

    public VoxelChunk getChunkFromBlock(int x, int y, int z) {
        for (int i = 0; i < count; i++) {
            VoxelChunk chunk = chunks[i];
            if (chunk != null) {
                if (!ObjectUtils.notGarbage(chunk.gameObject)) {
                    chunks[i] = null;
                } else {
                    if (chunk.containsBlock(x, y, z)) {
                        // A hit trades places with slot 0 rather than shifting the others, so the
                        // former first entry moves to where the hit was.
                        if (i > 0) {
                            VoxelChunk previousFirst = chunks[0];
                            chunks[0] = chunk;
                            chunks[i] = previousFirst;
                        }
                        return chunk;
                    }
                }
            }
        }
        try {
            VoxelChunk chunk = ChunkController.getChunkFromBlock(x, y, z);
            if (chunk != null) {
                // Entries shift right by one and the last is dropped; with three slots holding A,
                // B, C, a new chunk D leaves D, A, B.
                for (int i = count - 1; i > 0; i--) chunks[i] = chunks[i - 1];
                chunks[0] = chunk;
            }
            return chunk;
        } catch (IndexOutOfBoundsException ignored) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getBlock(Vector3 v) {
        // Each coordinate is floored, so -0.5 maps to block -1, not 0.
        return getBlock((int) Math.floor(v.getX()), (int) Math.floor(v.getY()), (int) Math.floor(v.getZ()));
    }

    /**
     * returns BlockType at world position
     *
     * @param x world X axis
     * @param y world Y axis
     * @param z world Z axis
     * @return Block type, -1 if not found
     */
    public int getBlock(int x, int y, int z) {
        VoxelChunk chunk = getChunkFromBlock(x, y, z);
        // A null chunk means neither the cache nor ChunkController holds the block, which gives
        // -1.
        if (chunk != null) {
            return chunk.getBlock(x, y, z);
        }
        return -1;
    }

}
