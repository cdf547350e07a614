/*
 * Exposes an engine check box to scripts. The checked state is read and written directly on the
 * engine component's public checked field, and clickability goes through its event entry. Each
 * accessor calls Thread.requestEngineThread() first. The constructor links both ways: the field
 * holds the engine component, and setRuntime hands this wrapper back to it.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-facing wrapper around the engine's SUICheckBox component: a check box that flips its checked state when tapped.
 */
@ClassCategory(cat = "SupremeUI")
public class SUICheckBox extends Component {

    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.SupremeUI.Components.SUICheckBox component;

    @IgnoreAutoComplete
    public SUICheckBox(com.valrerix.enginestable.Engines.SupremeUI.Components.SUICheckBox component) {
        super(component);
        this.component = component;
        component.setRuntime(this);
    }

    public SUICheckBox() {
        this(new com.valrerix.enginestable.Engines.SupremeUI.Components.SUICheckBox());
    }

    @HideGetSet
    public boolean isChecked() {
        Thread.requestEngineThread();
        return component.checked;
    }

    @HideGetSet
    @MethodArgs(args = "value")
    public void setChecked(boolean checked) {
        Thread.requestEngineThread();
        // A plain field write, so no engine method runs when a script changes the state.
        component.checked = checked;
    }

    @HideGetSet
    public boolean isClickable() {
        Thread.requestEngineThread();
        return component.getEventEntry().isClickable();
    }

    @HideGetSet
    @MethodArgs(args = "value")
    public void setClickable(boolean clickable) {
        Thread.requestEngineThread();
        component.getEventEntry().setClickable(clickable);
    }

    @Override
    @IgnoreAutoComplete
    public boolean componentClassMatch(Component component, Component required) {
        // Delegates to the base matcher and passes SUICheckBox.class as the type to compare.
        return super.componentClassMatch(component, required, SUICheckBox.class);
    }

    @IgnoreAutoComplete
    @Override
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component getEngineComponent() {
        // Returns the same object that was given to the base constructor.
        return component;
    }
}
