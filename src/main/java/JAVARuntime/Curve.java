/*
 * Wraps an engine curve for scripts, and every method forwards to the wrapped instance. Scripts
 * edit the curve with addPoint, setPoint and clear, commit with apply, and read it with evaluate.
 * The wrap mode enum is converted in both directions by the engine curve's convert helpers.
 * inspectorController plugs the type into the class inspector: it shows the engine's curve editor,
 * saves a curve as its JSON text and restores it by parsing that text back into an engine curve.
 */
package JAVARuntime;

import android.content.Context;

import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Engines.Engine.ClassInspector.ClassInspectorEntry;
import com.valrerix.enginestable.Engines.Engine.ClassInspector.SlotClassInterface;
import com.valrerix.enginestable.Engines.Engine.ClassInspector.UserPointer;
import com.valrerix.enginestable.Engines.Engine.Curve.CurveInspector;
import com.valrerix.enginestable.Engines.Utils.Variable;

import java.util.Objects;

/**
 * Script-side wrapper of the engine's curve: a graph over the unit square that maps t (0..1) to a
 * value; outside 0..1, t wraps as the wrap mode says. Script fields of this type show the curve
 * in the inspector.
 */
@ClassCategory(cat = {"Inspector"})
public class Curve {

    public enum WrapMode {
        Loop,
        ClampToBorder,
        PingPong
    }

    // The engine curve that every call forwards to. The inspector and saving also use it directly.
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.Curve.Curve instance;

    @IgnoreAutoComplete
    public Curve(com.valrerix.enginestable.Engines.Engine.Curve.Curve instance) {
        this.instance = instance;
    }

    /**
     * A curve through (0, 0), (0.25, 0.2), (0.75, 0.8) and (1, 1).
     */
    public Curve() {
        // The default curve is built with the app context taken from Main.
        this(new com.valrerix.enginestable.Engines.Engine.Curve.Curve(Main.getContext()));
    }

    @MethodArgs(args = "t")
    public float evaluate(float t) {
        return instance.evaluate(t);
    }

    @MethodArgs(args = {"x", "y"})
    public void addPoint(float x, float y) {
        instance.addPoint(x, y);
    }

    @MethodArgs(args = {"index", "x", "y"})
    public void setPoint(int index, float x, float y) {
        instance.setPoint(index, x, y);
    }

    @MethodArgs(args = "index")
    public Vector2 pointAt(int index) {
        return new Vector2(instance.pointAt(index));
    }

    public int pointsCount() {
        return instance.pointsCount();
    }

    public void clear() {
        instance.clear();
    }

    /**
     * Applies the edited points (at least 4; the first and last are pinned to x 0 and 1).
     */
    public void apply() {
        instance.apply();
    }

    @HideGetSet
    public WrapMode getWrapMode() {
        return com.valrerix.enginestable.Engines.Engine.Curve.Curve.convert(instance.getWrapMode());
    }

    @HideGetSet
    @MethodArgs(args = "wrapMode")
    public void setWrapMode(WrapMode wrapMode) {
        // A null mode is rejected with a NullPointerException carrying this message before the
        // engine sees it.
        Objects.requireNonNull(wrapMode, "wrapMode can't be null");
        instance.setWrapMode(com.valrerix.enginestable.Engines.Engine.Curve.Curve.convert(wrapMode));
    }

    @IgnoreAutoComplete
    public static ClassInspectorEntry inspectorController() {
        return new ClassInspectorEntry(new SlotClassInterface(Curve.class) {
            @Override
            protected InsEntry inflate(Context context, String name, final Slot slot) {
                // require gives the slot's object, and the editor is handed the same engine
                // instance that this script Curve holds.
                Curve curve = (Curve) require(slot);
                return CurveInspector.inflate(name, curve.instance, context);
            }

            @Override
            public Variable save(String name, Object object, UserPointer userPointer) {
                // A null field is saved as no variable at all.
                if (object == null) return null;
                Curve curve = (Curve) object;
                return new Variable(name, curve.instance.toJson(Main.getContext()));
            }

            @Override
            public Object restore(Variable val, UserPointer userPointer) {
                // Restore gives null when there is no variable, when it holds no string, or when
                // fromJson can't build a curve from the text. Otherwise the engine curve comes
                // back as a script Curve through toJAVARuntime.
                if (val == null || val.str_value == null) return null;
                com.valrerix.enginestable.Engines.Engine.Curve.Curve curve = com.valrerix.enginestable.Engines.Engine.Curve.Curve.fromJson(val.str_value, Main.getContext());
                return curve != null ? curve.toJAVARuntime() : null;
            }

            @Override
            public Object newInstance(UserPointer userPointer) {
                // Fresh slots start with the default four-point curve.
                return new Curve();
            }
        });
    }
}
