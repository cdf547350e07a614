/*
 * Exposes an engine button to scripts. The pressed, down and up flags are read straight from the
 * engine component, and clickability is read and written on its event entry. Each accessor calls
 * Thread.requestEngineThread() before touching the component. The constructor stores the component
 * and then registers this wrapper on it with setRuntime, which links the two both ways.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-facing wrapper around the engine's SUIButton component: a button: pressed while a touch holds it, down and up for one update when that starts and ends.
 */
@ClassCategory(cat = "SupremeUI")
public class SUIButton extends Component {

    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.SupremeUI.Components.SUIButton component;

    @IgnoreAutoComplete
    public SUIButton(com.valrerix.enginestable.Engines.SupremeUI.Components.SUIButton component) {
        super(component);
        this.component = component;
        // Runs after the field is set, so the wrapper is fully built by the time the engine
        // component gets its reference.
        component.setRuntime(this);
    }

    public SUIButton() {
        this(new com.valrerix.enginestable.Engines.SupremeUI.Components.SUIButton());
    }

    @HideGetSet
    public boolean isPressed() {
        Thread.requestEngineThread();
        return component.isPressed();
    }

    @HideGetSet
    public boolean isDown() {
        Thread.requestEngineThread();
        return component.isDown();
    }

    @HideGetSet
    public boolean isUp() {
        Thread.requestEngineThread();
        return component.isUp();
    }

    @HideGetSet
    public boolean isClickable() {
        Thread.requestEngineThread();
        // Clickability lives on the component's event entry, not on the button itself.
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
        // Delegates to the base matcher and passes SUIButton.class as the type to compare against.
        return super.componentClassMatch(component, required, SUIButton.class);
    }

    @IgnoreAutoComplete
    @Override
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component getEngineComponent() {
        // Returns the typed field, which is the same object handed to the base constructor.
        return component;
    }
}
