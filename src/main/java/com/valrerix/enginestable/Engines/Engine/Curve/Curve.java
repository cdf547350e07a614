/*
 * Holds an editable curve as points in the unit square and evaluates it through an EditGraphView
 * that works in 0..SCALE coordinates. The graph is built lazily, and once it exists it becomes the
 * working copy: addPoint, setPoint, pointAt, clear and pointsCount go to it, while the serialized
 * points list is refreshed from it only by apply(). applyFromExposed goes the other way,
 * rebuilding the graph from the list after construction, JSON loading or the first evaluate.
 * evaluate maps times outside 0..1 according to the wrap mode before asking the graph.
 */
package com.valrerix.enginestable.Engines.Engine.Curve;

import android.content.Context;
import android.graphics.PointF;

import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Curve.graphkit.EditGraphView;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

import java.util.ArrayList;
import java.util.List;

public class Curve {

    /**
     * Factor between curve coordinates (0..1) and graph coordinates; the default point (0.25, 0.2)
     * becomes (25, 20) in the graph.
     */
    private static final float SCALE = 100;

    /**
     * Serialized points; while a graph exists this list can lag behind it until apply() copies the
     * graph back.
     */
    @Expose
    public final List<Vector2> points = new ArrayList<>();
    /**
     * Null until prepareGraph runs; every accessor checks it to choose between the graph and the
     * list.
     */
    private EditGraphView graph;

    @Expose
    public WrapMode wrapMode = WrapMode.Loop;

    /**
     * Leaves the graph null and the list empty; clone() fills the list, and evaluate() or apply()
     * builds the graph later.
     */
    @Deprecated
    public Curve() {
    }

    public Curve(Context context) {
        prepareGraph(context == null ? Main.getContext() : context);

        // Four default points from (0,0) to (1,1), matching the minimum of four that apply()
        // demands.
        points.add(new Vector2(0, 0));
        points.add(new Vector2(0.25F, 0.2F));
        points.add(new Vector2(0.75F, 0.8F));
        points.add(new Vector2(1, 1));

        applyFromExposed();
    }

    /**
     * Creates the graph if it was not initialized yet
     */
    private void prepareGraph(Context context) {
        if (graph == null) {
            graph = new EditGraphView(context, SCALE, SCALE);
            graph.setInternalPadding(0);
        }
    }

    public void addPoint(Vector2 p) {
        addPoint(p.x, p.y);
    }

    /**
     * The 0..1 range check is made only on the graph path; points added to the list are stored
     * unchecked.
     */
    public void addPoint(float x, float y) {
        if (this.isGraphActive()) {

            if (x < 0 || x > 1 || y < 0 || y > 1) {
                throw new IllegalArgumentException("coordinates needs to be inside range 0 - 1");
            }

            this.graph.addPoint(x * SCALE, y * SCALE);
        } else {
            this.points.add(new Vector2(x, y));
        }
    }

    public void setPoint(int index,float x, float y) {
        if (this.isGraphActive()) {

            if (x < 0 || x > 1 || y < 0 || y > 1) {
                throw new IllegalArgumentException("coordinates needs to be inside range 0 - 1");
            }

            // Writes the scaled values into the PointF the graph returns; the path is not
            // recomputed here, since apply() calls updatePath.
            PointF p = this.graph.pointAt(index);
            p.x = x * SCALE;
            p.y = y * SCALE;
        } else {
            this.points.get(index).set(x,y);
        }
    }

    public Vector2 pointAt(int i) {
        return pointAt(i, new Vector2());
    }

    public Vector2 pointAt(int i, Vector2 p) {
        if (this.isGraphActive()) {
            PointF p_ = this.graph.pointAt(i);
            // Divides by SCALE, so a graph point (50, 80) comes back as (0.5, 0.8); the caller's
            // vector is filled and returned.
            p.set(p_.x / SCALE, p_.y / SCALE);
            return p;
        } else {
            p.set(this.points.get(i));
            return p;
        }
    }

    public void clear() {
        if (this.isGraphActive()) {
            this.graph.clearPoints();
        } else {
            this.points.clear();
        }
    }

    public int pointsCount() {
        if (this.isGraphActive()) {
            return this.graph.pointCount();
        } else {
            return this.points.size();
        }
    }

    public WrapMode getWrapMode() {
        return wrapMode;
    }

    public void setWrapMode(WrapMode wrapMode) {
        this.wrapMode = wrapMode;
    }

    public float evaluate(float t) {
        if (!this.isGraphActive()) {
            this.prepareGraph(Main.getContext());
            applyFromExposed();
        }

        // A t of exactly 0 or 1 skips wrapping and goes straight to the graph.
        if (t > 1 || t < 0) {
            switch (this.wrapMode) {
                case Loop:
                    // Keeps the fractional part: 2.3 gives 0.3, and -0.4 gives -0.4 - (-1) = 0.6.
                    return this.graph.evaluate(t - (float) Math.floor(t));
                case ClampToBorder:
                    return this.graph.evaluate(Mathf.clamp(0, t, 1));
                case PingPong: {
                    // Odd cycles run backwards: 1.3 has cycles 1 and evaluates 0.7, while 2.3 has
                    // cycles 2 and evaluates 0.3; for -0.4, cycles is -1 and -1 % 2 is -1, so it
                    // evaluates 0.4.
                    int cycles = (int) Math.floor(t);
                    if (cycles % 2 == 0) {
                        return this.graph.evaluate(t - cycles);
                    } else {
                        return this.graph.evaluate(1 - (t - cycles));
                    }

                }
                default:
                    throw new RuntimeException("Invalid wrap mode: " + this.wrapMode);
            }
        }

        return this.graph.evaluate(t);
    }

    /**
     * Pins the first and last graph points to the borders
     * and copies the graph points back into the points list.
     */
    public void apply() {
        // Without a graph, this only builds one from the list; pinning and copy-back happen only
        // when a graph already exists.
        if (!this.isGraphActive()) {
            this.prepareGraph(Main.getContext());
            applyFromExposed();
        } else {
            if (this.graph.pointCount() < 4) {
                throw new RuntimeException("Curve needs to have at least 4 points");
            } else {
                // Pins the first point to x 0 and the last to x SCALE so the curve spans the whole
                // time range.
                this.graph.pointAt(0).x = 0;
                this.graph.pointAt(this.graph.pointCount() - 1).x = SCALE;
            }
            this.graph.updatePath();
            // The list is replaced with fresh vectors, so later graph edits leave it unchanged
            // until the next apply().
            this.points.clear();
            for (int i = 0; i < this.graph.pointCount(); i++) {
                PointF p = this.graph.pointAt(i);
                this.points.add(new Vector2(p.x / SCALE, p.y / SCALE));
            }
        }
    }

    /**
     * Rebuilds the graph from the exposed points list
     */
    private void applyFromExposed() {
        this.graph.clearPoints();
        for (int i = 0; i < this.points.size(); i++) {
            Vector2 p = this.points.get(i);
            this.graph.addPoint(p.x * SCALE, p.y * SCALE);
        }
        this.graph.updatePath();
    }

    private boolean isGraphActive() {
        return this.graph != null;
    }

    public void set(Curve curve) {
        //Update the current graph, if it was already initialized
        if (graph != null) {
            // Because this goes through addPoint and apply(), the other curve's points are
            // range-checked and pinned at the ends, and there must be at least four.
            this.clear();
            for (int i = 0; i < curve.pointsCount(); i++) {
                this.addPoint(curve.pointAt(i));
            }

            this.apply();
        }

        //Always copy the points of the other curve
        this.points.clear();
        // pointAt(i) allocates a new Vector2 on each call, so this list shares no vectors with the
        // source curve.
        for (int i = 0; i < curve.pointsCount(); i++) {
            this.points.add(curve.pointAt(i));
        }

        //Refresh the graph
        if (this.graph != null) {
            this.graph.refresh();
        }
    }

    JAVARuntime.Curve run;

    public JAVARuntime.Curve toJAVARuntime() {

        // Created on first request; later calls return the same wrapper.
        if (this.run == null) {
            this.run = new JAVARuntime.Curve(this);
        }

        return this.run;
    }

    @Override
    public Curve clone() {
        // Copies only the list and wrap mode; the clone has no graph until evaluate() or apply(),
        // and graph edits not yet applied here are not carried over.
        Curve c = new Curve();
        c.points.clear();
        for (int i = 0; i < this.points.size(); i++) {
            c.points.add(this.points.get(i).clone());
        }
        c.wrapMode = this.wrapMode;
        return c;
    }

    public String toJson(Context context) {
        return Core.classExporter.getBuilder().toJson(this);
    }

    public static Curve fromJson(String json, Context context) {
        try {
            // The parsed curve gets a graph at once, rebuilt from its deserialized points; on
            // malformed JSON the stack trace is printed and null is returned.
            Curve c = Core.classExporter.getBuilder().fromJson(json, Curve.class);
            c.prepareGraph(context);
            c.applyFromExposed();
            return c;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static WrapMode convert(JAVARuntime.Curve.WrapMode mode) {
        // Both conversions match enum constants by name; Enum.valueOf throws
        // IllegalArgumentException when a name has no counterpart.
        return WrapMode.valueOf(mode.toString());
    }

    public static JAVARuntime.Curve.WrapMode convert(WrapMode mode) {
        return JAVARuntime.Curve.WrapMode.valueOf(mode.toString());
    }

    public enum WrapMode {
        Loop,
        ClampToBorder,
        PingPong
    }
}
