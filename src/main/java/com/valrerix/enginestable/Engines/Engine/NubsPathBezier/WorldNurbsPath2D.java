/*
 * Samples a 2D spline path at a spacing given in world units instead of a sample count, and caches
 * the result. The sample count is the sum of straight distances between consecutive control points
 * divided by pointSize. The cached list is reused until pointSize changes or invalidatePath is
 * called; editing the points alone does not refresh it.
 */
package com.valrerix.enginestable.Engines.Engine.NubsPathBezier;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;

import java.util.List;

public class WorldNurbsPath2D extends NurbsPath2D {

    private float pointSize = 0.5f;

    private List<Vector2> lastPath = null;
    private float lastPointSize = 0;

    public WorldNurbsPath2D() {

    }

    public WorldNurbsPath2D(float pointSize) {
        this.pointSize = pointSize;
    }

    public WorldNurbsPath2D(List<Vector2> points, float pointSize) {
        super(points);
        this.pointSize = pointSize;
    }

    public WorldNurbsPath2D(List<Vector2> points, boolean continuous, float pointSize) {
        super(points, continuous);
        this.pointSize = pointSize;
    }

    public WorldNurbsPath2D(boolean continuous, float pointSize) {
        super(continuous);
        this.pointSize = pointSize;
    }

    public List<Vector2> evaluatePath() {
        // Example: a control polygon 10 long with pointSize 0.5 gives 20 samples, and a length of
        // 10.3 also truncates to 20.
        if (lastPointSize != pointSize || lastPath == null) {
            lastPointSize = pointSize;
            int samples = (int) (measurePathLength() / pointSize);
            // A count of 1 is raised to 2 so both ends are sampled. A count of 0 is left as it is.
            if (samples == 1) {
                samples = 2;
            }

            lastPath = super.evaluatePath(samples);
        }

        return lastPath;
    }

    public void invalidatePath() {
        lastPath = null;
    }

    /**
     * Copies the cached samples into output but returns the cached list itself.
     */
    public List<Vector2> evaluatePath(List<Vector2> output) {
        evaluatePath();
        output.clear();
        output.addAll(lastPath);

        return lastPath;
    }

    public float getPointSize() {
        return pointSize;
    }

    public void setPointSize(float pointSize) {
        this.pointSize = pointSize;
    }

    /**
     * Measures the length of the control polygon, not of the curve. With fewer than two points the
     * loop does not run and the result is 0.
     */
    private float measurePathLength() {
        float value = 0;
        for (int index = 0; index < pointsCount() - 1; index++) {
            value += getPoint(index).distance(getPoint(index + 1));
        }

        return value;
    }
}
