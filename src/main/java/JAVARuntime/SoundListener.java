/*
 * Script-facing wrapper around the engine's SoundListener component. The constructor stores the
 * engine component and registers this wrapper on it through setRuntime, linking the two both ways.
 * The no-argument form builds a fresh engine component first. Class matching and
 * getEngineComponent delegate to or expose that wrapped component.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = {"Sound", "Components"})
public class SoundListener extends Component {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ComponentsV2.Sound.SoundListener component;

    @IgnoreAutoComplete
    public SoundListener(com.valrerix.enginestable.Engines.Engine.ComponentsV2.Sound.SoundListener component) {
        super(component);
        // Assigned after super so getEngineComponent returns the same engine object the base class
        // received.
        this.component = component;
        component.setRuntime(this);
    }

    public SoundListener() {
        this(new com.valrerix.enginestable.Engines.Engine.ComponentsV2.Sound.SoundListener());
    }

    @Override
    @IgnoreAutoComplete
    public boolean componentClassMatch(Component o1, Component o2) {
        // Passes SoundListener.class so the base check compares against this wrapper type.
        return super.componentClassMatch(o1, o2, SoundListener.class);
    }

    @Override
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component getEngineComponent() {
        return component;
    }
}
