/*
 * Keeps the project's set of voxel chunks and answers world-coordinate block lookups against it.
 * Callers queue chunks with addChunk and removeChunk, but only update moves the queues into the
 * main list: additions first, then removals. After that, update destroys any ready chunk that
 * shares its X/Z position with another ready chunk and queues it for removal on the next update.
 * All three static lists are emptied when the project swaps. Lookups scan the main list one chunk
 * at a time, so they see queued changes only after update has run.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.Controller;

import JAVARuntime.Vector3;

import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Components.ProjectController.PublicCallbacks;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.ChunkSystem.VoxelChunk;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ChunkController {

    /**
     * Main list read by lookups and index access; only update and the project-swap listener change
     * its contents.
     */
    private static final List<VoxelChunk> chunks;
    /**
     * Pending removals, applied by update before the duplicate scan, which can also append to it.
     */
    private static final List<VoxelChunk> removeChunks;
    /**
     * Pending additions, deduplicated on insert and checked again against chunks when update
     * merges them.
     */
    private static final List<VoxelChunk> addChunks;

    static {
        ProjectController.addListener(new PublicCallbacks() {
            @Override
            public void onProjectSwap() {
                synchronized (chunks) {
                    chunks.clear();
                }
                synchronized (removeChunks) {
                    removeChunks.clear();
                }
                synchronized (addChunks) {
                    addChunks.clear();
                }
            }
        });

        chunks = new ArrayList<>();
        removeChunks = new ArrayList<>();
        addChunks = new ArrayList<>();
    }

    public static void update() {
        //Somar novos chunks
        synchronized (addChunks) {
            if(!addChunks.isEmpty()) {

                for (int i = 0; i < addChunks.size(); i++) {
                    VoxelChunk chunk = addChunks.get(i);

                    // A chunk queued again after it was already merged is not added a second time.
                    if(!chunks.contains(chunk)) {
                        chunks.add(chunk);
                    }
                }

                addChunks.clear();
            }
        }

        //Deleta removidos
        if(!removeChunks.isEmpty()) {
            // This runs before the duplicate scan, so chunks destroyed by the previous scan leave
            // the list here, one update later.
            chunks.removeAll(removeChunks);
            removeChunks.clear();
        }

        //Check duplicates
        if(!chunks.isEmpty()) {
            // The size is read once, which holds because the scan below only appends to
            // removeChunks and never changes the length of chunks.
            int chunksSize = chunks.size();

            for (int i = 0; i < chunksSize; i++) {
                VoxelChunk chunk = chunks.get(i);

                // Only ready chunks are compared, so a chunk that is not yet ready can neither
                // remove another chunk nor be removed.
                if(!chunk.isReady())continue;

                for (int i2 = 0; i2 < chunksSize; i2++) {
                    VoxelChunk chunk2 = chunks.get(i2);

                    if(i2 == i)continue;
                    if(chunk == chunk2)continue;

                    if(chunk2.isReady()) {
                        // Chunks match on X and Z alone. For example, if two ready chunks are both
                        // at X=32, Z=0, the one reached as chunk2 while the other is chunk is torn
                        // down.
                        if(chunk2.getPositionX() == chunk.getPositionX() && chunk2.getPositionZ() == chunk.getPositionZ()) {

                            //Tem que deletar o outro
                            ObjectUtils.destroy(chunk2.gameObject);
                            // The game object, the chunk and its component are destroyed first;
                            // the chunk then stays in chunks until the next update removes it.
                            chunk2.destroy();
                            chunk2.destroyComponent();
                            removeChunks.add(chunk2);
                        }
                    }
                }
            }
        }
    }

    public static void addChunk(VoxelChunk chunk) {
        // A null chunk throws NullPointerException with this message instead of entering the
        // queue.
        Objects.requireNonNull(chunk, "chunk can't be null");

        // update holds this same lock while merging, so a chunk added from another thread is
        // merged either in the current update or in the next one.
        synchronized (addChunks) {
            if(!addChunks.contains(chunk)) {
                addChunks.add(chunk);
            }
        }
    }

    public static void removeChunk(VoxelChunk chunk) {
        // A null chunk is rejected here in the same way as in addChunk.
        Objects.requireNonNull(chunk, "chunk can't be null");

        synchronized (removeChunks) {
            if(!removeChunks.contains(chunk)) {
                removeChunks.add(chunk);
            }
        }
    }

    public static int chunkCount() {
        return chunks.size();
    }

    public static VoxelChunk chunkAt(int index) {
        // Throws IndexOutOfBoundsException unless 0 <= index < chunkCount().
        return chunks.get(index);
    }

    public static boolean contains(VoxelChunk chunk) {
        return chunks.contains(chunk);
    }

    public static VoxelChunk getChunkFromBlock(int x, int y, int z) {
        int size = chunks.size();

        //Procurar pelo bloco em todos os chunks
        for (int i = 0; i < size; i++) {
            VoxelChunk voxelChunk = chunks.get(i);

            // A chunk whose game object is garbage is only queued for removal. The list size read
            // above therefore stays valid, and the chunk is skipped until update drops it.
            if(ObjectUtils.notGarbage(voxelChunk.gameObject)) {
                // The first live chunk that contains the block wins; null means no chunk covers
                // the position.
                if(voxelChunk.containsBlock(x, y, z)) {
                    return voxelChunk;
                }
            }else {
                removeChunk(voxelChunk);
            }
        }

        return null;
    }

    public static int getBlock(Vector3 position) {
        // Each coordinate is floored, so -0.5 maps to block -1, not 0.
        return getBlock((int) Math.floor(position.getX()), (int) Math.floor(position.getY()), (int) Math.floor(position.getZ()));
    }

    public static int getBlock(int x, int y, int z) {
        VoxelChunk chunk = getChunkFromBlock(x, y, z);
        if(chunk != null) {
            return chunk.getBlock(x, y, z);
        }

        // -1 marks a position that no chunk covers, which keeps it distinct from air, stored as 0.
        return -1;
    }
}
