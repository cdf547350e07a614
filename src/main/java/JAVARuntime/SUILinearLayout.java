/*
 * Lets scripts read and set the stacking orientation of an engine linear layout. Orientation
 * values are mapped both ways between the engine's own type and SLinearOrientation by the engine
 * class's static convertToJavaRuntime and convertFromJavaRuntime. Each accessor calls
 * Thread.requestEngineThread() first. The constructor registers this wrapper on the component via
 * setRuntime.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-facing wrapper around the engine's SUILinearLayout component: a layout stacking its children in a row or column.
 */
@ClassCategory(cat = "SupremeUI")
public class SUILinearLayout extends Component {

    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.SupremeUI.Components.SUILinearLayout component;

    @IgnoreAutoComplete
    public SUILinearLayout(com.valrerix.enginestable.Engines.SupremeUI.Components.SUILinearLayout component) {
        super(component);
        this.component = component;
        component.setRuntime(this);
    }

    public SUILinearLayout() {
        this(new com.valrerix.enginestable.Engines.SupremeUI.Components.SUILinearLayout());
    }

    @HideGetSet
    public SLinearOrientation getOrientation() {
        Thread.requestEngineThread();
        // The engine value is converted into SLinearOrientation before it reaches the script.
        return com.valrerix.enginestable.Engines.SupremeUI.Components.SUILinearLayout.convertToJavaRuntime(component.getOrientation());
    }

    @HideGetSet
    @MethodArgs(args = "orientation")
    public void setOrientation(SLinearOrientation orientation) {
        Thread.requestEngineThread();
        // The script value is converted back to the engine type before it is stored.
        component.setOrientation(com.valrerix.enginestable.Engines.SupremeUI.Components.SUILinearLayout.convertFromJavaRuntime(orientation));
    }

    @Override
    @IgnoreAutoComplete
    public boolean componentClassMatch(Component component, Component required) {
        // Matches by SUILinearLayout.class through the base check.
        return super.componentClassMatch(component, required, SUILinearLayout.class);
    }

    @IgnoreAutoComplete
    @Override
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component getEngineComponent() {
        return component;
    }
}
