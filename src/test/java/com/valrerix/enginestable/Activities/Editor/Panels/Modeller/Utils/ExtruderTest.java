/*
 * Checks that Extruder.extrude moves a picked patch as one piece. The mesh is a flat strip of two
 * unit quads on y = 0 with every normal pointing up. The left quad's four vertices are picked, and
 * after extruding, every corner of the first two triangles in the buffer must sit at y = 1.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Modeller.Utils;

import static org.junit.Assert.assertEquals;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeIntBuffer;
import com.valrerix.enginestable.Utils.VerticePickingSystem.PickVertice;

import java.util.LinkedList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExtruderTest {

    @Test
    public void extrudedPatchCapMovesWholeWithItsBorder() {
        // Two quads side by side, facing up; the left one (0,1,3,4) is picked, 1 and 4 on its border.
        Vertex mesh = new Vertex();
        // Vertex i sits at (x, 0, z). Vertices 0 to 2 have x = 0, 1, 2 at z = 0, and vertices 3 to
        // 5 have the same x values at z = 1.
        mesh.setVertices(new NativeFloatBuffer(new float[]{0, 0, 0, 1, 0, 0, 2, 0, 0, 0, 0, 1, 1, 0, 1, 2, 0, 1}));
        mesh.setNormals(new NativeFloatBuffer(new float[]{0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0}));
        mesh.setTriangles(new NativeIntBuffer(new int[]{0, 3, 1, 1, 3, 4, 1, 4, 2, 2, 4, 5}));
        List<PickVertice> picks = new LinkedList<>();
        // Each pick carries its index and the vertex position read from the mesh before extruding.
        for (int i : new int[]{0, 1, 3, 4}) picks.add(new PickVertice(i).setVertice(mesh.getVerticeAt(i)));

        Extruder.extrude(picks, mesh);

        // Triangle indices 0 to 5 are the two triangles of the picked quad. Reading them after
        // extruding checks the cap's corners wherever the triangles now point.
        for (int k = 0; k < 6; k++) {
            Vector3 corner = mesh.getVerticeAt(mesh.getTriangles().get(k));
            assertEquals(1, corner.y, 1e-5);
        }
    }
}
