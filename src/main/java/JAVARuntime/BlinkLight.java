/*
 * Script wrapper of the blink light component. Its constructor runs Component's linking, which
 * fills myObject and myTransform, stores the typed engine component and registers itself as that
 * component's runtime; the no-argument form builds a fresh engine component first.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-side wrapper of the engine's BlinkLight component.
 */
@ClassCategory(cat = {"Components", "Prototyping"})
public class BlinkLight extends Component {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ComponentsV2.Prototyping.BlinkLight component;

    @IgnoreAutoComplete
    public BlinkLight(com.valrerix.enginestable.Engines.Engine.ComponentsV2.Prototyping.BlinkLight component) {
        super(component);
        this.component = component;
        component.setRuntime(this);
    }

    public BlinkLight() {
        this(new com.valrerix.enginestable.Engines.Engine.ComponentsV2.Prototyping.BlinkLight());
    }

    @Override
    @IgnoreAutoComplete
    public boolean componentClassMatch(Component o1, Component o2) {
        // True only when both arguments are BlinkLight wrappers; a null on either side gives
        // false.
        return super.componentClassMatch(o1, o2, BlinkLight.class);
    }

    @Override
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component getEngineComponent() {
        // Returns the typed field, the same object that was passed to the base constructor.
        return component;
    }
}
