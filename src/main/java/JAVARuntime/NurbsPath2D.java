/*
 * Lets scripts build a 2D path by adding, reading and removing control points, and then sample it;
 * every call forwards to the engine NurbsPath2D in instance. Points pass as the engine vectors
 * behind script Vector2 values. evaluate either returns a new Vector2 or writes into one the
 * caller supplies.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

import java.util.List;
import java.util.Objects;

/**
 * Script-side wrapper of the engine's 2D cubic B-spline path: control points are added in order
 * and evaluate(t) returns the point at t (0 at the start, 1 at the end).
 */
@ClassCategory(cat = {"Math"})
public class NurbsPath2D {

    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.NubsPathBezier.NurbsPath2D instance;

    @IgnoreAutoComplete
    public NurbsPath2D(com.valrerix.enginestable.Engines.Engine.NubsPathBezier.NurbsPath2D instance) {
        this.instance = instance;
    }

    public NurbsPath2D() {
        // The no-argument form wraps a fresh engine path with the engine's default continuity.
        this(new com.valrerix.enginestable.Engines.Engine.NubsPathBezier.NurbsPath2D());
    }

    @MethodArgs(args = "continuous")
    public NurbsPath2D(boolean continuous) {
        // Passes continuous to the engine path, and setContinuous can change it later.
        this(new com.valrerix.enginestable.Engines.Engine.NubsPathBezier.NurbsPath2D(continuous));
    }

    @MethodArgs(args = "t")
    public Vector2 evaluate(float t) {
        // Allocates a new Vector2 on every call; the two-argument form writes into out instead.
        return new Vector2(instance.evaluate(t));
    }

    @MethodArgs(args = {"t", "out"})
    public Vector2 evaluate(float t, Vector2 out) {
        // A null out fails here with a clear message rather than inside the engine call.
        Objects.requireNonNull(out, "out can't be null");
        // The engine writes straight into out's engine vector, and out itself is returned.
        instance.evaluate(t, out.instance);
        return out;
    }

    @MethodArgs(args = "steps")
    public List<Vector2> evaluatePath(int steps) {
        // Returns the list from evaluatePathJava as is; how many points steps yields is decided
        // there.
        return instance.evaluatePathJava(steps);
    }

    @MethodArgs(args = "point")
    public void addPoint(Vector2 point) {
        // A null point fails here; the engine receives the point's engine vector.
        Objects.requireNonNull(point, "point can't be null");
        instance.addPoint(point.instance);
    }

    @MethodArgs(args = "index")
    public Vector2 getPoint(int index) {
        // Converts the engine point with toJAVARuntime; an out-of-range index is left to the
        // engine getPoint.
        return instance.getPoint(index).toJAVARuntime();
    }

    @MethodArgs(args = "index")
    public void removePoint(int index) {
        // Removes by index, so later points shift in the order they were added.
        instance.removePoint(index);
    }

    public int pointsCount() {
        return instance.pointsCount();
    }

    public void clearPoints() {
        instance.clearPoints();
    }

    @HideGetSet
    public boolean isContinuous() {
        return instance.isContinuous();
    }

    @HideGetSet
    @MethodArgs(args = "continuous")
    public void setContinuous(boolean continuous) {
        instance.setContinuous(continuous);
    }
}
