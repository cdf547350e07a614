/*
 * Samples straight paths with DirectionalNurbsPath3D and DirectionalNurbsPath2D and checks the
 * vectors each sample carries. Along a 3D path on +x with up +y, each sample must stay at height
 * 0, point along x, keep up along y and have a unit side vector along z. A 2D path along +y must
 * point along y with a unit side along x. The side's sign is left open, hence the absolute values.
 */
package com.valrerix.enginestable.Engines.Engine.NubsPathBezier;

import static org.junit.Assert.assertEquals;

import com.valrerix.enginestable.Engines.Engine.NubsPathBezier.Objects.NurbsPoint2D;
import com.valrerix.enginestable.Engines.Engine.NubsPathBezier.Objects.NurbsPoint3D;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Paths sampled along a spline give each point its direction and the side perpendicular to it.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectionalNurbsPathTest {
    /**
     * Tolerance for unit vectors built from sampled positions.
     */
    private static final float E = 1e-3f;

    @Test
    public void straightPathPointsAlongItAndSideways() {
        List<Vector3> points = new ArrayList<>(Arrays.asList(new Vector3(0, 0, 0), new Vector3(2, 0, 0),
                new Vector3(4, 0, 0), new Vector3(6, 0, 0), new Vector3(8, 0, 0)));
        DirectionalNurbsPath3D path = new DirectionalNurbsPath3D(points, 1f, new Vector3(0, 1, 0));
        List<NurbsPoint3D> samples = path.evaluateDirectionalPath();

        // Five points 2 apart span 8 along x, and this path yields 8 samples.
        assertEquals(8, samples.size());
        for (NurbsPoint3D p : samples) {
            assertEquals(0, p.position.y, E);
            assertEquals(1, p.direction.x, E);
            assertEquals(1, p.upDirection.y, E);
            assertEquals(1, Math.abs(p.perpDirection.z), E);
        }
        // The last sample points along the last segment, toward the path's end.
        assertEquals(samples.get(samples.size() - 2).direction.x, samples.get(samples.size() - 1).direction.x, E);

        List<Vector2> flat = new ArrayList<>(Arrays.asList(new Vector2(0, 0), new Vector2(0, 3), new Vector2(0, 6), new Vector2(0, 9)));
        // The 2D path takes no up vector; its side comes from the direction alone, within the
        // plane.
        List<NurbsPoint2D> samples2D = new DirectionalNurbsPath2D(flat, 1f).evaluateDirectionalPath();
        for (NurbsPoint2D p : samples2D) {
            assertEquals(1, p.direction.y, E);
            assertEquals(1, Math.abs(p.perpDirection.x), E);
        }
    }
}
