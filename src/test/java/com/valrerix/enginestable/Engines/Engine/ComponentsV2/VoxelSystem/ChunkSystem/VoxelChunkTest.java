package com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.ChunkSystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.TerrainSystem.AbsGeneratorListener;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A voxel chunk generates its blocks and builds faces only toward air; edits change its mesh.
 */
@RunWith(RobolectricTestRunner.class)
public class VoxelChunkTest {

    /** Ground at height 2: blocks at y 0, 1 and 2 are solid. */
    private static final AbsGeneratorListener FLAT = new AbsGeneratorListener() {
        @Override
        public int getGroundHeight(int x, int z) {
            return 2;
        }

        @Override
        public int getBlockType(int worldX, int worldY, int worldZ, int groundHeight) {
            return worldY > groundHeight ? 0 : 1;
        }
    };

    @Test
    public void generatesBlocksAndBuildsOnlyVisibleFaces() {
        VoxelChunk chunk = new VoxelChunk(16, -32, 4, 8, 4, FLAT, null);
        chunk.generate();

        assertTrue(chunk.containsBlock(16, 0, -32));
        assertFalse(chunk.containsBlock(20, 0, -32));
        assertEquals(1, chunk.getBlock(19, 2, -29));
        assertEquals(0, chunk.getBlock(19, 3, -29));
        assertEquals(-1, chunk.getBlock(0, 0, 0));

        // A 4 x 3 x 4 solid box alone in the world: 16 top, 16 bottom, 4 sides of 4 x 3.
        Vertex vertex = chunk.buildVertex();
        int faces = 16 + 16 + 4 * 12;
        assertEquals(faces * 4, vertex.getVertices().capacity() / 3);
        assertEquals(faces * 2 * 3, vertex.getTriangles().capacity());

        // Digging one top block opens four side faces and the top of the block below.
        assertTrue(chunk.setBlock(17, 2, -31, 0));
        assertFalse(chunk.setBlock(40, 2, -31, 0));
        assertEquals(0, chunk.getBlock(17, 2, -31));
        Vertex dug = chunk.buildVertex();
        assertEquals((faces + 4) * 4, dug.getVertices().capacity() / 3);
    }

    /** In a 4 x 4 atlas block type 4 is the last tile of the top row. */
    @Test
    public void theLastTileOfARowTexturesItsBlocksFromInsideTheAtlas() {
        VoxelChunk chunk = new VoxelChunk(0, 0, 1, 2, 4, new AbsGeneratorListener() {
            @Override
            public int getBlockType(int worldX, int worldY, int worldZ, int groundHeight) {
                return worldY > 0 ? 0 : 4;
            }
        }, null);
        chunk.generate();
        Vertex vertex = chunk.buildVertex();
        assertEquals(6 * 4, vertex.getUVsCount());
        for (int i = 0; i < vertex.getUVsCount(); i++) {
            assertTrue(vertex.getUVAt(i).getX() >= 0.75f && vertex.getUVAt(i).getY() >= 0.75f);
        }
    }
}
