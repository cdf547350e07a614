/*
 * Wraps the engine HPOP component as a script Component. The constructor gives the engine
 * component to the base class and registers this wrapper back on it, so each side can reach the
 * other. componentClassMatch and getEngineComponent let the component system identify and unwrap
 * it.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-side wrapper of the engine's HPOP component.
 */
@ClassCategory(cat = {"Components", "Rendering"})
public class HPOP extends Component {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ComponentsV2.HPOP.HPOP component;

    @IgnoreAutoComplete
    public HPOP(com.valrerix.enginestable.Engines.Engine.ComponentsV2.HPOP.HPOP component) {
        super(component);
        this.component = component;
        // Registers this wrapper on the engine component; the engine component is created by the
        // no-argument constructor or passed in.
        component.setRuntime(this);
    }

    public HPOP() {
        // Creates a fresh engine component and wraps it through the constructor above.
        this(new com.valrerix.enginestable.Engines.Engine.ComponentsV2.HPOP.HPOP());
    }

    @Override
    @IgnoreAutoComplete
    public boolean componentClassMatch(Component o1, Component o2) {
        // Passes HPOP.class so the base check compares both components against this type.
        return super.componentClassMatch(o1, o2, HPOP.class);
    }

    @Override
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component getEngineComponent() {
        return component;
    }
}
