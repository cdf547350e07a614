/*
 * Lets scripts drive an engine circular progress bar through its value, max value and mask max
 * length. Each is forwarded unchanged to the component's own getter or setter. Each accessor calls
 * Thread.requestEngineThread() first. The constructor passes the component to the base class,
 * keeps a typed reference and registers this wrapper on it with setRuntime.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-facing wrapper around the engine's SUICircularProgressBar component: a ring filled by value / max value.
 */
@ClassCategory(cat = "SupremeUI")
public class SUICircularProgressBar extends Component {

    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.SupremeUI.Components.SUICircularProgressBar component;

    @IgnoreAutoComplete
    public SUICircularProgressBar(com.valrerix.enginestable.Engines.SupremeUI.Components.SUICircularProgressBar component) {
        super(component);
        this.component = component;
        component.setRuntime(this);
    }

    public SUICircularProgressBar() {
        this(new com.valrerix.enginestable.Engines.SupremeUI.Components.SUICircularProgressBar());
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
        // Passed through without clamping, so a value above getMaxValue() reaches the engine as
        // is.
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
        // There is no check for a zero or negative maximum; the engine component receives whatever
        // is given.
        component.setMaxValue(value);
    }

    @HideGetSet
    public float getMaskMaxLength() {
        Thread.requestEngineThread();
        return component.getMaskMaxLength();
    }

    @HideGetSet
    @MethodArgs(args = "value")
    public void setMaskMaxLength(float value) {
        Thread.requestEngineThread();
        component.setMaskMaxLength(value);
    }

    @Override
    @IgnoreAutoComplete
    public boolean componentClassMatch(Component component, Component required) {
        // Matches by SUICircularProgressBar.class through the base check.
        return super.componentClassMatch(component, required, SUICircularProgressBar.class);
    }

    @IgnoreAutoComplete
    @Override
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component getEngineComponent() {
        // Returns the typed field, the same object handed to the base constructor.
        return component;
    }
}
