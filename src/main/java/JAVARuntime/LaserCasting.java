/*
 * Wraps an engine LaserCasting component for scripts. The constructor links the engine component
 * back to this wrapper, and the two overrides let the base Component match by this class and reach
 * the engine object.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-side wrapper of the engine's LaserCasting component.
 */
@ClassCategory(cat = {"Components", "Prototyping"})
public class LaserCasting extends Component {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ComponentsV2.Prototyping.LaserCasting component;

    @IgnoreAutoComplete
    public LaserCasting(com.valrerix.enginestable.Engines.Engine.ComponentsV2.Prototyping.LaserCasting component) {
        super(component);
        this.component = component;
        // Gives the engine component a reference back to this script wrapper.
        component.setRuntime(this);
    }

    public LaserCasting() {
        // The no-argument form creates a fresh engine component and wraps it through the main
        // constructor.
        this(new com.valrerix.enginestable.Engines.Engine.ComponentsV2.Prototyping.LaserCasting());
    }

    @Override
    @IgnoreAutoComplete
    public boolean componentClassMatch(Component o1, Component o2) {
        // Delegates to the base three-argument check with LaserCasting.class as the class both
        // components are matched against.
        return super.componentClassMatch(o1, o2, LaserCasting.class);
    }

    @Override
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component getEngineComponent() {
        return component;
    }
}
