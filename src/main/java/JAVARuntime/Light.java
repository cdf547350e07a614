/*
 * Wraps an engine Light component for scripts. It links the engine component back to this wrapper
 * and hands the base Component this class for matching and the engine object on request.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-side wrapper of the engine's Light component.
 */
@ClassCategory(cat = {"Components", "Lights"})
public class Light extends Component {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ComponentsV2.Light.Light component;

    @IgnoreAutoComplete
    public Light(com.valrerix.enginestable.Engines.Engine.ComponentsV2.Light.Light component) {
        super(component);
        this.component = component;
        // Gives the engine light a reference back to this script wrapper.
        component.setRuntime(this);
    }

    public Light() {
        // The no-argument form creates a fresh engine Light and wraps it.
        this(new com.valrerix.enginestable.Engines.Engine.ComponentsV2.Light.Light());
    }

    @Override
    @IgnoreAutoComplete
    public boolean componentClassMatch(Component o1, Component o2) {
        // Delegates to the base check with Light.class as the class to match.
        return super.componentClassMatch(o1, o2, Light.class);
    }

    @Override
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component getEngineComponent() {
        return component;
    }
}
