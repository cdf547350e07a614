/*
 * Evaluates a cubic B-spline over a list of engine Vector3 control points using libGDX's BSpline,
 * and samples it into lists of points. The control points stay in the engine list, and each
 * evaluation copies them into a cached libGDX array and resets the spline, so edits to the list
 * take effect at the next call without an explicit rebuild. evaluatePath and evaluatePathJava
 * sample the curve at evenly spaced parameters from 0 to 1 and return either engine vectors or
 * JAVARuntime wrappers. The continuous flag is passed to BSpline.set and tells libGDX whether to
 * treat the curve as closed.
 */
package com.valrerix.enginestable.Engines.Engine.NubsPathBezier;

import com.badlogic.gdx.math.BSpline;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.List;

public class NurbsPath3D {
    /**
     * libGDX copies of the control points. createArray reallocates them when the point count
     * changes and otherwise overwrites them in place.
     */
    private Vector3[] gdxPoints = null;
    /**
     * Scratch target for BSpline.valueAt, reused by every evaluate call so that no libGDX vector
     * is allocated per sample.
     */
    private final Vector3 gdxOut = new Vector3();
    private final Vector3 gdxTmp = new Vector3();

    private boolean continuous = false;

    /**
     * Fixed cubic degree, passed to BSpline.set on every rebuild.
     */
    private final int degree = 3;
    private final BSpline<Vector3> bSpline = new BSpline<>();
    /**
     * Constructors that take a list keep that list itself, so a caller's later edits to it change
     * the curve at the next evaluation.
     */
    private final List<com.valrerix.enginestable.Engines.Engine.Vector.Vector3> points;

    /**
     * Wrapper created lazily by toJAVARuntime and then reused.
     */
    JAVARuntime.NurbsPath3D run;


    public NurbsPath3D() {
        points = new ArrayList<>();
    }

    public NurbsPath3D(List<com.valrerix.enginestable.Engines.Engine.Vector.Vector3> points) {
        this.points = points;
    }

    public NurbsPath3D(List<com.valrerix.enginestable.Engines.Engine.Vector.Vector3> points, boolean continuous) {
        this.points = points;
        this.continuous = continuous;
    }

    public NurbsPath3D(boolean continuous) {
        this.points = new ArrayList<>();
        this.continuous = continuous;
    }


    public com.valrerix.enginestable.Engines.Engine.Vector.Vector3 evaluate(float u) {
        return evaluate(u, new com.valrerix.enginestable.Engines.Engine.Vector.Vector3());
    }

    /**
     * Rebuilds the spline from the current points, evaluates it at u, copies the result into
     * output and returns output. evaluatePath feeds u values from 0 to 1.
     */
    public com.valrerix.enginestable.Engines.Engine.Vector.Vector3 evaluate(float u,
            com.valrerix.enginestable.Engines.Engine.Vector.Vector3 output) {
        createArray();
        bSpline.valueAt(gdxOut, u);

        output.set(gdxOut.x, gdxOut.y, gdxOut.z);

        return output;
    }

    public List<com.valrerix.enginestable.Engines.Engine.Vector.Vector3> evaluatePath(int samples) {
        return evaluatePath(samples, new ArrayList<>());
    }

    public List<com.valrerix.enginestable.Engines.Engine.Vector.Vector3> evaluatePath(int samples,
            List<com.valrerix.enginestable.Engines.Engine.Vector.Vector3> output) {
        // div is the number of intervals, and sample i uses u = i/div. For samples = 5, div = 4
        // gives u = 0, 0.25, 0.5, 0.75, 1. For samples = 0 the loop does not run. For samples = 1
        // the single u is 0f/0f, which is NaN.
        int div = samples - 1;
        // Cleared first so the returned list holds only this path.
        output.clear();

        for (int i = 0; i <= div; i++) {
            // A new vector is made for each sample because every one is stored in output; reusing
            // one would leave all entries pointing at the same object.
            com.valrerix.enginestable.Engines.Engine.Vector.Vector3 val = new com.valrerix.enginestable.Engines.Engine.Vector.Vector3();
            evaluate((float) i / (float) div, val);
            output.add(val);
        }

        return output;
    }

    public List<JAVARuntime.Vector3> evaluatePathJava(int samples) {
        return evaluatePathJava(samples, new ArrayList<>());
    }

    public List<JAVARuntime.Vector3> evaluatePathJava(int samples, List<JAVARuntime.Vector3> output) {
        int div = samples - 1;
        // One engine vector is reused as scratch here, because each iteration hands its value to a
        // new wrapper's instance.
        com.valrerix.enginestable.Engines.Engine.Vector.Vector3 val = new com.valrerix.enginestable.Engines.Engine.Vector.Vector3();
        output.clear();

        for (int i = 0; i <= div; i++) {
            evaluate((float) i / (float) div, val);
            JAVARuntime.Vector3 vector3 = new JAVARuntime.Vector3();
            vector3.instance.set(val);
            output.add(vector3);
        }

        return output;
    }

    private void createArray() {
        // Reallocates when there is no array yet or the point count differs. Both branches end in
        // bSpline.set, so coordinate edits are picked up on every evaluate.
        if (this.gdxPoints == null || this.gdxPoints.length != points.size()) {
            this.gdxPoints = new Vector3[points.size()];
            for (int i = 0; i < points.size(); i++) {
                com.valrerix.enginestable.Engines.Engine.Vector.Vector3 p = points.get(i);
                gdxPoints[i] = new Vector3(p.x, p.y, p.z);
            }
            bSpline.set(gdxPoints, degree, continuous);
            return;
        }

        // Same point count, so the existing libGDX vectors are overwritten without allocation.
        for (int i = 0; i < points.size(); i++) {
            com.valrerix.enginestable.Engines.Engine.Vector.Vector3 p = points.get(i);
            gdxPoints[i].set(p.x, p.y, p.z);
        }

        bSpline.set(gdxPoints, degree, continuous);
    }

    public void addPoint(com.valrerix.enginestable.Engines.Engine.Vector.Vector3 point) {
        this.points.add(point);
    }

    public void addPath(List<com.valrerix.enginestable.Engines.Engine.Vector.Vector3> points) {
        this.points.addAll(points);
    }

    public com.valrerix.enginestable.Engines.Engine.Vector.Vector3 getPoint(int index) {
        return points.get(index);
    }

    public void removePoint(com.valrerix.enginestable.Engines.Engine.Vector.Vector3 point) {
        this.points.remove(point);
    }

    public void removePoint(int index) {
        this.points.remove(index);
    }

    public void clearPoints() {
        this.points.clear();
    }

    public int pointsCount() {
        return points.size();
    }

    public boolean isContinuous() {
        return continuous;
    }

    /**
     * Resets the spline only when the flag differs from bSpline's own. Before the first evaluation
     * gdxPoints is null, and createArray applies the flag later.
     */
    public void setContinuous(boolean continuous) {
        this.continuous = continuous;
        if (bSpline.continuous != continuous) {
            bSpline.continuous = continuous;
            if (gdxPoints != null) bSpline.set(gdxPoints, degree, continuous);
        }
    }

    /**
     * Creates the wrapper once and returns that same instance on later calls.
     */
    public JAVARuntime.NurbsPath3D toJAVARuntime() {
        if (run == null) {
            run = new JAVARuntime.NurbsPath3D(this);
        }
        return run;
    }
}
