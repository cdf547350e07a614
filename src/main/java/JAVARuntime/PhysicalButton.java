/*
 * Exposes an engine PhysicalButton to scripts, pairing the two objects in the constructor through
 * the Component base, the component field and setRuntime. press, the pressed and locked queries
 * and setLocked each call Thread.requestEngineThread and then forward to the engine component.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = {"Prototyping", "Components"})
public class PhysicalButton extends Component {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ComponentsV2.Prototyping.PhysicalButton component;

    @IgnoreAutoComplete
    public PhysicalButton(com.valrerix.enginestable.Engines.Engine.ComponentsV2.Prototyping.PhysicalButton component) {
        super(component);
        this.component = component;
        component.setRuntime(this);
    }

    public PhysicalButton() {
        this(new com.valrerix.enginestable.Engines.Engine.ComponentsV2.Prototyping.PhysicalButton());
    }

    @Override
    @IgnoreAutoComplete
    public boolean componentClassMatch(Component o1, Component o2) {
        // Hands this class to the three-argument base check used when comparing components.
        return super.componentClassMatch(o1, o2, PhysicalButton.class);
    }

    @Override
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component getEngineComponent() {
        return component;
    }

    public void press() {
        Thread.requestEngineThread();
        component.press();
    }

    public boolean isPressed() {
        Thread.requestEngineThread();
        return component.isPressed();
    }

    public boolean isLocked() {
        Thread.requestEngineThread();
        return component.isLocked();
    }

    // No state is kept in this wrapper; the lock flag is read and written only on the engine
    // button.
    public void setLocked(boolean locked) {
        Thread.requestEngineThread();
        component.setLocked(locked);
    }
}
