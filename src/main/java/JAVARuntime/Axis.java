package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-facing view of a named virtual axis; x and y are what its control last wrote.
 */
@ClassCategory(cat = "Input")
public class Axis {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Input.VOS.Axis axis;

    @IgnoreAutoComplete
    public Axis(com.valrerix.enginestable.Engines.Input.VOS.Axis axis) {
        this.axis = axis;
    }

    @HideGetSet
    public String getName() {
        return axis.name.toString();
    }

    /**
     * The live value: it follows the control without a new call.
     */
    @HideGetSet
    public Vector2 getValue() {
        return axis.value.toJAVARuntime();
    }

    @Override
    public String toString() {
        return axis.toString();
    }
}
