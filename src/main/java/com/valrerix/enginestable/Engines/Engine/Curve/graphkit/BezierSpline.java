package com.valrerix.enginestable.Engines.Engine.Curve.graphkit;

import android.graphics.PointF;

import java.util.List;

/**
 * Control points of a smooth curve through a list of knots: one cubic Bezier segment between each
 * two neighbouring knots, with the first and second derivatives continuous at the inner knots and
 * the second derivative zero at both ends (a natural cubic spline).
 */
public class BezierSpline {

    /**
     * Appends to firstControlPoints and secondControlPoints the two control points of each of the
     * knots.size() - 1 segments. Fewer than two knots add nothing.
     */
    public static void GetCurveControlPoints(List<PointF> knots, List<PointF> firstControlPoints, List<PointF> secondControlPoints) {
        int n = knots.size() - 1;
        if (n < 1) return;

        if (n == 1) {
            // One segment: the curve is the straight line, its control points at thirds.
            PointF p0 = knots.get(0);
            PointF p3 = knots.get(1);
            PointF first = new PointF((2 * p0.x + p3.x) / 3f, (2 * p0.y + p3.y) / 3f);
            firstControlPoints.add(first);
            secondControlPoints.add(new PointF(2 * first.x - p0.x, 2 * first.y - p0.y));
            return;
        }

        float[] rhs = new float[n];

        for (int i = 1; i < n - 1; i++) {
            rhs[i] = 4 * knots.get(i).x + 2 * knots.get(i + 1).x;
        }
        rhs[0] = knots.get(0).x + 2 * knots.get(1).x;
        rhs[n - 1] = (8 * knots.get(n - 1).x + knots.get(n).x) / 2f;
        float[] x = solveFirstControlPoints(rhs);

        for (int i = 1; i < n - 1; i++) {
            rhs[i] = 4 * knots.get(i).y + 2 * knots.get(i + 1).y;
        }
        rhs[0] = knots.get(0).y + 2 * knots.get(1).y;
        rhs[n - 1] = (8 * knots.get(n - 1).y + knots.get(n).y) / 2f;
        float[] y = solveFirstControlPoints(rhs);

        for (int i = 0; i < n; i++) {
            firstControlPoints.add(new PointF(x[i], y[i]));
            if (i < n - 1) {
                secondControlPoints.add(new PointF(2 * knots.get(i + 1).x - x[i + 1], 2 * knots.get(i + 1).y - y[i + 1]));
            } else {
                secondControlPoints.add(new PointF((knots.get(n).x + x[n - 1]) / 2f, (knots.get(n).y + y[n - 1]) / 2f));
            }
        }
    }

    /**
     * Solves the tridiagonal system with 1 off the diagonal and 2, 4, ..., 4, 3.5 on it (Thomas
     * algorithm) for one coordinate of the first control points.
     */
    private static float[] solveFirstControlPoints(float[] rhs) {
        int n = rhs.length;
        float[] result = new float[n];
        float[] tmp = new float[n];

        float b = 2f;
        result[0] = rhs[0] / b;
        for (int i = 1; i < n; i++) {
            tmp[i] = 1 / b;
            b = (i < n - 1 ? 4f : 3.5f) - tmp[i];
            result[i] = (rhs[i] - result[i - 1]) / b;
        }
        for (int i = 1; i < n; i++) {
            result[n - i - 1] -= tmp[n - i] * result[n - i];
        }
        return result;
    }
}
