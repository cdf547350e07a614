/*
 * Exposes an engine key listener to scripts. The touch flags, key name and clickability are read
 * or written on the engine component, the last through its event entry, each after
 * Thread.requestEngineThread(). The constructor stores the component and registers this wrapper
 * with setRuntime.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-facing wrapper around the engine's SUIKeyEventListener component: turns touches on its rect into the named input key.
 */
@ClassCategory(cat = "SupremeUI")
public class SUIKeyEventListener extends Component {

    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.SupremeUI.Components.SUIKeyEventListener component;

    @IgnoreAutoComplete
    public SUIKeyEventListener(com.valrerix.enginestable.Engines.SupremeUI.Components.SUIKeyEventListener component) {
        super(component);
        this.component = component;
        component.setRuntime(this);
    }

    public SUIKeyEventListener() {
        this(new com.valrerix.enginestable.Engines.SupremeUI.Components.SUIKeyEventListener());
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
    public String getKeyName() {
        Thread.requestEngineThread();
        // The engine's key name is converted to a String with toString.
        return component.getKeyName().toString();
    }

    @HideGetSet
    @MethodArgs(args = "name")
    public void setKeyName(String name) {
        Thread.requestEngineThread();
        // Unlike the joystick and wheel, the name goes to the engine as a plain String rather than
        // wrapped in OHString; null becomes an empty string first.
        component.setKeyName(name != null ? name : "");
    }

    @HideGetSet
    public boolean isClickable() {
        Thread.requestEngineThread();
        // Clickability lives on the component's event entry.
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
        // Matches by SUIKeyEventListener.class through the base check.
        return super.componentClassMatch(component, required, SUIKeyEventListener.class);
    }

    @IgnoreAutoComplete
    @Override
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component getEngineComponent() {
        return component;
    }
}
