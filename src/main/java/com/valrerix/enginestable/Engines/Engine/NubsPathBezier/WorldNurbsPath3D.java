/*
 * 3D counterpart of the world-spaced 2D path. It derives the sample count from control-polygon
 * length divided by pointSize, but it resamples on every evaluatePath call instead of reusing a
 * cached list.
 */
package com.valrerix.enginestable.Engines.Engine.NubsPathBezier;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;

import java.util.List;

public class WorldNurbsPath3D extends NurbsPath3D {

    private float pointSize = 0.5f;

    private List<Vector3> lastPath = null;
    private float lastPointSize = 0;

    public WorldNurbsPath3D() {

    }

    public WorldNurbsPath3D(float pointSize) {
        this.pointSize = pointSize;
    }

    public WorldNurbsPath3D(List<Vector3> points, float pointSize) {
        super(points);
        this.pointSize = pointSize;
    }

    public WorldNurbsPath3D(List<Vector3> points, boolean continuous, float pointSize) {
        super(points, continuous);
        this.pointSize = pointSize;
    }

    public WorldNurbsPath3D(boolean continuous, float pointSize) {
        super(continuous);
        this.pointSize = pointSize;
    }

    /**
     * Example: a polygon length of 3.2 with pointSize 0.5 gives 6.4, which truncates to 6 samples
     * and 5 intervals of u.
     */
    public List<Vector3> evaluatePath() {
        lastPointSize = pointSize;
        int samples = (int) (measurePathLength() / pointSize);
        // A count of 1 is raised to 2 so both ends are sampled.
        if (samples == 1) {
            samples = 2;
        }

        lastPath = super.evaluatePath(samples);

        return lastPath;
    }

    /**
     * Copies the samples into output but returns lastPath, which the next evaluatePath call
     * replaces with a new list.
     */
    public List<Vector3> evaluatePath(List<Vector3> output) {
        evaluatePath();
        output.clear();
        output.addAll(lastPath);

        return lastPath;
    }

    /**
     * Sum of straight distances between consecutive control points; 0 for fewer than two points.
     */
    private float measurePathLength() {
        float value = 0;
        for (int index = 0; index < pointsCount() - 1; index++) {
            value += getPoint(index).distance(getPoint(index + 1));
        }

        return value;
    }

    public float getPointSize() {
        return pointSize;
    }

    public void setPointSize(float pointSize) {
        this.pointSize = pointSize;
    }
}
