package com.valrerix.enginestable.Engines.Engine.Vertex.Data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The container the model importers fill, part by part, before the mesh is built.
 */
@RunWith(RobolectricTestRunner.class)
public class VertexDataTest {

    private static VertexData quad() {
        VertexData data = new VertexData();
        data.setVERTICES_ARRAY(new float[]{0, 0, 0, 1, 0, 0, 1, 1, 0, 0, 1, 0});
        data.setIndices(new int[]{0, 1, 2, 0, 2, 3});
        return data;
    }

    @Test
    public void partsAppendMoveAndBuildOneMeshWithNormalsAndBounds() {
        VertexData first = quad();
        VertexData second = quad();
        // The second part stands 2 units along x.
        second.setMatrix(new float[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 2, 0, 0, 1});
        first.append(second);
        assertEquals(7, first.getINDICES_ARRAY()[11]);
        assertArrayEquals(new float[]{0, 0, 0}, first.getBoundingMin(), 0.0001f);
        assertArrayEquals(new float[]{3, 1, 0}, first.getBoundingMax(), 0.0001f);

        // Counter-clockwise faces seen from +z get normals along +z.
        first.generateNormals();
        Vertex mesh = first.toVertex();
        assertEquals(4, mesh.getTrianglesCount());
        assertEquals(8, mesh.getVerticesCount());
        assertEquals(1f, mesh.getNormals().get(7 * 3 + 2), 0.0001f);
        assertEquals(2f, mesh.getVertices().get(4 * 3), 0.0001f);
    }
}
