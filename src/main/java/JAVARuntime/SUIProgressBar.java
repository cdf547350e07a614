/*
 * Exposes the value, maximum, invert flag and fill direction of an engine SUIProgressBar to
 * scripts. Construction links the wrapper and the engine component both ways through setRuntime.
 * Each getter and setter calls Thread.requestEngineThread() and then reads or writes the engine
 * component, translating the Mode enum at the boundary.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-facing wrapper around the engine's SUIProgressBar component: a bar filled by value / max value.
 */
@ClassCategory(cat = "SupremeUI")
public class SUIProgressBar extends Component {

    /**
     * The direction the bar fills in (names match the engine's SUIProgressBar.Mode).
     */
    public enum Mode {
        /**
         * getMode and setMode pass this enum through the engine class's static convert overloads,
         * one for each direction.
         */
        Horizontal, Vertical
    }

    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.SupremeUI.Components.SUIProgressBar component;

    @IgnoreAutoComplete
    public SUIProgressBar(com.valrerix.enginestable.Engines.SupremeUI.Components.SUIProgressBar component) {
        super(component);
        this.component = component;
        component.setRuntime(this);
    }

    public SUIProgressBar() {
        this(new com.valrerix.enginestable.Engines.SupremeUI.Components.SUIProgressBar());
    }

    @HideGetSet
    public float getValue() {
        Thread.requestEngineThread();
        return component.getValue();
    }

    @HideGetSet
    @MethodArgs(args = "value")
    public void setValue(float value) {
        Thread.requestEngineThread();
        // Value and maximum are forwarded as given; this wrapper neither clamps them nor checks
        // one against the other.
        component.setValue(value);
    }

    @HideGetSet
    public float getMaxValue() {
        Thread.requestEngineThread();
        return component.getMaxValue();
    }

    @HideGetSet
    @MethodArgs(args = "value")
    public void setMaxValue(float value) {
        Thread.requestEngineThread();
        component.setMaxValue(value);
    }

    @HideGetSet
    public boolean isInvert() {
        Thread.requestEngineThread();
        return component.isInvert();
    }

    @HideGetSet
    @MethodArgs(args = "value")
    public void setInvert(boolean value) {
        Thread.requestEngineThread();
        component.setInvert(value);
    }

    @HideGetSet
    public Mode getMode() {
        Thread.requestEngineThread();
        // convert is overloaded: given the engine's Mode it returns this class's Mode, and setMode
        // uses the opposite overload.
        return com.valrerix.enginestable.Engines.SupremeUI.Components.SUIProgressBar.convert(component.getMode());
    }

    @HideGetSet
    @MethodArgs(args = "mode")
    public void setMode(Mode mode) {
        Thread.requestEngineThread();
        component.setMode(com.valrerix.enginestable.Engines.SupremeUI.Components.SUIProgressBar.convert(mode));
    }

    @Override
    @IgnoreAutoComplete
    public boolean componentClassMatch(Component component, Component required) {
        return super.componentClassMatch(component, required, SUIProgressBar.class);
    }

    @IgnoreAutoComplete
    @Override
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component getEngineComponent() {
        return component;
    }
}
