/*
 * Wraps an engine image mask for scripts with no properties of its own. It only links wrapper and
 * component through the base constructor, the typed field and setRuntime, and it supplies class
 * matching and the engine component.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-facing wrapper around the engine's SUIMask component: a mask that clips the elements below it to its image.
 */
@ClassCategory(cat = "SupremeUI")
public class SUIMask extends Component {

    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.SupremeUI.Components.SUIMask component;

    @IgnoreAutoComplete
    public SUIMask(com.valrerix.enginestable.Engines.SupremeUI.Components.SUIMask component) {
        super(component);
        this.component = component;
        component.setRuntime(this);
    }

    public SUIMask() {
        this(new com.valrerix.enginestable.Engines.SupremeUI.Components.SUIMask());
    }

    @Override
    @IgnoreAutoComplete
    public boolean componentClassMatch(Component component, Component required) {
        // Matches by SUIMask.class through the base check.
        return super.componentClassMatch(component, required, SUIMask.class);
    }

    @IgnoreAutoComplete
    @Override
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component getEngineComponent() {
        return component;
    }
}
