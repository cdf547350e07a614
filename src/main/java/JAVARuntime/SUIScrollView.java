/*
 * Wraps an engine SUIScrollView component for scripts without exposing any of its settings. It
 * only links the wrapper and the engine component both ways at construction and answers the two
 * Component hooks, class matching and getEngineComponent.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-facing wrapper around the engine's SUIScrollView component: a view whose children slide with the touch that drags it.
 */
@ClassCategory(cat = "SupremeUI")
public class SUIScrollView extends Component {

    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.SupremeUI.Components.SUIScrollView component;

    @IgnoreAutoComplete
    public SUIScrollView(com.valrerix.enginestable.Engines.SupremeUI.Components.SUIScrollView component) {
        super(component);
        this.component = component;
        // Runs after the field is set, so the engine component is given a wrapper that already
        // points at it.
        component.setRuntime(this);
    }

    public SUIScrollView() {
        this(new com.valrerix.enginestable.Engines.SupremeUI.Components.SUIScrollView());
    }

    @Override
    @IgnoreAutoComplete
    public boolean componentClassMatch(Component component, Component required) {
        return super.componentClassMatch(component, required, SUIScrollView.class);
    }

    @IgnoreAutoComplete
    @Override
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component getEngineComponent() {
        return component;
    }
}
