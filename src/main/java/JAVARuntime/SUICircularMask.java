/*
 * Lets scripts read and set an engine circular mask's rotation, length and smooth values. Each
 * value is forwarded unchanged to the engine component's own getter or setter. Each accessor calls
 * Thread.requestEngineThread() first. The constructor passes the component to the base class,
 * keeps a typed reference and registers this wrapper on it via setRuntime, so the engine side can
 * reach the script side.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-facing wrapper around the engine's SUICircularMask component: a mask that clips the elements below it to a ring segment.
 */
@ClassCategory(cat = "SupremeUI")
public class SUICircularMask extends Component {

    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.SupremeUI.Components.SUICircularMask component;

    @IgnoreAutoComplete
    public SUICircularMask(com.valrerix.enginestable.Engines.SupremeUI.Components.SUICircularMask component) {
        super(component);
        this.component = component;
        component.setRuntime(this);
    }

    public SUICircularMask() {
        this(new com.valrerix.enginestable.Engines.SupremeUI.Components.SUICircularMask());
    }

    @HideGetSet
    public float getRotation() {
        Thread.requestEngineThread();
        return component.getRotation();
    }

    @HideGetSet
    @MethodArgs(args = "value")
    public void setRotation(float value) {
        Thread.requestEngineThread();
        // No range check here: any float, negative or not, reaches the engine setter as is.
        component.setRotation(value);
    }

    @HideGetSet
    public float getLength() {
        Thread.requestEngineThread();
        return component.getLength();
    }

    @HideGetSet
    @MethodArgs(args = "value")
    public void setLength(float value) {
        Thread.requestEngineThread();
        // Length is likewise passed through unchecked.
        component.setLength(value);
    }

    @HideGetSet
    public float getSmooth() {
        Thread.requestEngineThread();
        return component.getSmooth();
    }

    @HideGetSet
    @MethodArgs(args = "value")
    public void setSmooth(float value) {
        Thread.requestEngineThread();
        component.setSmooth(value);
    }

    @Override
    @IgnoreAutoComplete
    public boolean componentClassMatch(Component component, Component required) {
        // Matches by SUICircularMask.class through the base class's three-argument check.
        return super.componentClassMatch(component, required, SUICircularMask.class);
    }

    @IgnoreAutoComplete
    @Override
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component getEngineComponent() {
        // Returns the typed field, the same object handed to the base constructor.
        return component;
    }
}
