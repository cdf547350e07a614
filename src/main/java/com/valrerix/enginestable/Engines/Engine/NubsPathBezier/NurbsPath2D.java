/*
 * Wraps a libGDX BSpline of degree 3 around a list of engine Vector2 control points. Each
 * evaluation copies the current points into a matching libGDX array, resets the spline with the
 * continuous flag and samples it at t. The evaluatePath variants take a number of samples spread
 * evenly from t = 0 to t = 1. toJAVARuntime() builds its runtime wrapper once and returns that
 * same object afterwards.
 */
package com.valrerix.enginestable.Engines.Engine.NubsPathBezier;

import com.badlogic.gdx.math.BSpline;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;

import java.util.LinkedList;
import java.util.List;

public class NurbsPath2D {

    /**
     * Cached runtime wrapper, created on the first toJAVARuntime() call.
     */
    JAVARuntime.NurbsPath2D run;

    /**
     * The constructors that take a list keep the caller's list itself, so later edits on either
     * side change this path.
     */
    private List<Vector2> points = new LinkedList<>();

    /**
     * Mirror of points in libGDX vectors; it is reallocated only when the point count changes.
     */
    private com.badlogic.gdx.math.Vector2[] gdxPoints = null;
    /**
     * Receives each valueAt result before it is copied into the caller's vector.
     */
    private final com.badlogic.gdx.math.Vector2 gdxOut = new com.badlogic.gdx.math.Vector2();
    private final com.badlogic.gdx.math.Vector2 gdxTmp = new com.badlogic.gdx.math.Vector2();
    private final BSpline bSpline = new BSpline();

    private boolean continuous = false;
    private int degree = 3;

    public NurbsPath2D() {
    }

    public NurbsPath2D(List<Vector2> points) {
        this.points = points;
    }

    public NurbsPath2D(List<Vector2> points, boolean doContinuous) {
        this.points = points;
        continuous = doContinuous;
    }

    public NurbsPath2D(boolean doContinuous) {
        this.continuous = doContinuous;
    }

    public Vector2 evaluate(float t) {
        return evaluate(t, new Vector2());
    }


    /**
     * Rebuilds the spline from the current points on every call, so edits take effect without an
     * explicit refresh; the result is written into out and out is returned.
     */
    public Vector2 evaluate(float t, Vector2 out) {
        createArray();
        bSpline.valueAt(gdxOut, t);
        out.set(gdxOut.x, gdxOut.y);
        return out;
    }

    public List<Vector2> evaluatePath(int steps) {
        return evaluatePath(steps, new LinkedList<>());
    }

    /**
     * The decrement makes the argument the number of samples, with t = i/(steps-1). For example, 5
     * gives t = 0, 0.25, 0.5, 0.75 and 1. An argument of 1 gives a single sample at 0f/0f, which
     * is NaN, and 0 or less gives an empty list.
     */
    public List<Vector2> evaluatePath(int steps, List<Vector2> out) {
        steps--;
        // The caller's list is emptied first, so any earlier contents are discarded.
        out.clear();

        for (int i = 0; i <= steps; i++) {
            Vector2 vector2 = new Vector2();
            float t = (float) i / (float) steps;
            evaluate(t, vector2);
            out.add(vector2);
        }
        return out;
    }

    public List<JAVARuntime.Vector2> evaluatePathJava(int steps) {
        return evaluatePathJava(steps, new LinkedList<>());
    }

    public List<JAVARuntime.Vector2> evaluatePathJava(int steps, List<JAVARuntime.Vector2> out) {
        steps--;
        // One temp vector is reused for every sample, and each result goes into a fresh
        // JAVARuntime.Vector2 through its instance.set.
        Vector2 temp = new Vector2();
        out.clear();
        for (int i = 0; i <= steps; i++) {
            float t = (float) i / (float) steps;
            evaluate(t, temp);
            JAVARuntime.Vector2 vector2 = new JAVARuntime.Vector2();
            vector2.instance.set(temp);
            out.add(vector2);
        }
        return out;
    }

    /**
     * Reallocates the libGDX array when it is missing or sized differently from points; otherwise
     * it updates the coordinates in place. Both branches reset the spline so it sees the current
     * values.
     */
    private void createArray() {
        if (gdxPoints == null || gdxPoints.length != points.size()) {
            gdxPoints = new com.badlogic.gdx.math.Vector2[points.size()];
            for (int i = 0; i < points.size(); i++) {
                Vector2 p = (points.get(i));
                gdxPoints[i] = new com.badlogic.gdx.math.Vector2(p.x, p.y);
            }
            bSpline.set(gdxPoints, degree, continuous);
        } else {
            for (int i = 0; i < points.size(); i++) {
                Vector2 p = points.get(i);
                gdxPoints[i].set(p.x, p.y);
            }
            bSpline.set(gdxPoints, degree, continuous);
        }
    }

    public void addPoint(Vector2 newPoint) {
        points.add(newPoint);
    }

    public void addPath(List<Vector2> newPath) {
        points.addAll(newPath);
    }

    public Vector2 getPoint(int order) {
        return points.get(order);
    }

    public void removePoint(Vector2 point) {
        points.remove(point);
    }

    public void removePoint(int order) {
        points.remove(order);
    }

    public int pointsCount() {
        return points.size();
    }

    public void clearPoints() {
        points.clear();
    }

    public boolean isContinuous() {
        return continuous;
    }

    /**
     * The spline is reset only once the array exists; before the first evaluation, createArray()
     * applies the stored flag anyway.
     */
    public void setContinuous(boolean state) {
        this.continuous = state;
        if (bSpline.continuous == state) {
            return;
        }
        bSpline.continuous = state;

        if (gdxPoints != null) {
            bSpline.set(gdxPoints, degree, state);
        }
    }

    /**
     * Created on first use and then reused, so every caller shares one wrapper bound to this path.
     */
    public JAVARuntime.NurbsPath2D toJAVARuntime() {
        if (run == null) {
            run = new JAVARuntime.NurbsPath2D(this);
        }
        return run;
    }

}
