/*
 * Checks the control points that BezierSpline.GetCurveControlPoints adds to two lists: one first
 * and one second point for each segment between neighbouring knots. The assertions restate the
 * natural cubic spline in Bezier form: at inner knot k, second[i] + first[i+1] = 2k keeps the
 * tangent, first[i] - 2 second[i] = second[i+1] - 2 first[i+1] keeps the curvature, and both ends
 * have zero curvature. A second test covers collinear knots, two knots and a single knot.
 */
package com.valrerix.enginestable.Engines.Engine.Curve.graphkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The control points that the curve editor draws its graph through: a smooth natural spline.
 */
@RunWith(RobolectricTestRunner.class)
public class BezierSplineTest {
    /**
     * Tight tolerance, since the control points are solved exactly up to float rounding.
     */
    private static final float E = 1e-4f;

    @Test
    public void curveIsSmoothThroughEveryKnotAndStraightAtTheEnds() {
        List<PointF> knots = Arrays.asList(new PointF(0, 0), new PointF(25, 40), new PointF(60, 10), new PointF(100, 90));
        List<PointF> first = new ArrayList<>();
        List<PointF> second = new ArrayList<>();
        // The call adds to the lists it is given, so they start empty; four knots give three
        // segments.
        BezierSpline.GetCurveControlPoints(knots, first, second);

        assertEquals(3, first.size());
        assertEquals(3, second.size());
        for (int i = 0; i < 2; i++) {
            // Inner knots 1 and 2: segment i ends at the knot and segment i + 1 starts there, so
            // the incoming and outgoing control points must mirror each other about it.
            PointF k = knots.get(i + 1);
            // Same tangent on both sides of an inner knot.
            assertEquals(2 * k.x, second.get(i).x + first.get(i + 1).x, E);
            assertEquals(2 * k.y, second.get(i).y + first.get(i + 1).y, E);
            // Same curvature on both sides of an inner knot.
            assertEquals(first.get(i).y - 2 * second.get(i).y, second.get(i + 1).y - 2 * first.get(i + 1).y, E);
        }
        // Natural ends: no curvature at the first and last knot.
        assertEquals(0, knots.get(0).y - 2 * first.get(0).y + second.get(0).y, E);
        // The last segment's second derivative at knot 3 is first[2] - 2 second[2] + knot 3, zero
        // for a natural end.
        assertEquals(0, first.get(2).y - 2 * second.get(2).y + knots.get(3).y, E);
    }

    @Test
    public void collinearKnotsGiveControlPointsOnTheLine() {
        List<PointF> first = new ArrayList<>();
        List<PointF> second = new ArrayList<>();
        // Three knots on the line y = x: each control point must lie on that line too.
        BezierSpline.GetCurveControlPoints(Arrays.asList(new PointF(0, 0), new PointF(30, 30), new PointF(60, 60)), first, second);
        for (PointF p : first) assertEquals(p.x, p.y, E);
        for (PointF p : second) assertEquals(p.x, p.y, E);
        // The first control point falls strictly inside the first segment, between 0 and 30.
        assertTrue(first.get(0).x > 0 && first.get(0).x < 30);

        first.clear();
        second.clear();
        // Two knots make one straight segment, with control points at one and two thirds of it: 30
        // and 60 for x from 0 to 90.
        BezierSpline.GetCurveControlPoints(Arrays.asList(new PointF(0, 0), new PointF(90, 30)), first, second);
        assertEquals(30, first.get(0).x, E);
        assertEquals(60, second.get(0).x, E);

        first.clear();
        // A single knot has no segment, so nothing is added to first.
        BezierSpline.GetCurveControlPoints(Arrays.asList(new PointF(5, 5)), first, second);
        assertEquals(0, first.size());
    }
}
