/*
 * Wraps the engine Text3D component for scripts. Construction links both sides through setRuntime,
 * and the two overrides let the Component base class compare component classes and reach the
 * engine component.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-side wrapper of the engine's Text3D component.
 */
@ClassCategory(cat = {"Components", "Rendering"})
public class Text3D extends Component {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ComponentsV2.Text3D.Text3D component;

    @IgnoreAutoComplete
    public Text3D(com.valrerix.enginestable.Engines.Engine.ComponentsV2.Text3D.Text3D component) {
        super(component);
        this.component = component;
        // Registers this wrapper on the engine component so the engine side can return it later.
        component.setRuntime(this);
    }

    public Text3D() {
        this(new com.valrerix.enginestable.Engines.Engine.ComponentsV2.Text3D.Text3D());
    }

    @Override
    @IgnoreAutoComplete
    public boolean componentClassMatch(Component o1, Component o2) {
        // Uses the three-argument check in Component, with Text3D.class as the class both
        // components must match.
        return super.componentClassMatch(o1, o2, Text3D.class);
    }

    @Override
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component getEngineComponent() {
        // Returns the typed engine component stored in the component field.
        return component;
    }
}
