/*
 * Lets scripts read, change and trigger the URL of an engine SUIOpenLink component. Either
 * constructor ends with the engine component holding this wrapper through setRuntime and the
 * wrapper holding the component in a public field. Each accessor calls
 * Thread.requestEngineThread() and then forwards to that component.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-facing wrapper around the engine's SUIOpenLink component: opens its link when a button or key listener on its object goes down.
 */
@ClassCategory(cat = "SupremeUI")
public class SUIOpenLink extends Component {

    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.SupremeUI.Components.SUIOpenLink component;

    @IgnoreAutoComplete
    public SUIOpenLink(com.valrerix.enginestable.Engines.SupremeUI.Components.SUIOpenLink component) {
        super(component);
        this.component = component;
        component.setRuntime(this);
    }

    public SUIOpenLink() {
        this(new com.valrerix.enginestable.Engines.SupremeUI.Components.SUIOpenLink());
    }

    @HideGetSet
    public String getURL() {
        Thread.requestEngineThread();
        return component.getURLString();
    }

    @HideGetSet
    @MethodArgs(args = "url")
    public void setURL(String url) {
        Thread.requestEngineThread();
        // A null URL is passed on as an empty string, so the engine component is never handed null
        // from here.
        component.setURL(url != null ? url : "");
    }

    public void openURL() {
        Thread.requestEngineThread();
        component.openURL();
    }

    @Override
    @IgnoreAutoComplete
    public boolean componentClassMatch(Component component, Component required) {
        // Passes this class to the base matcher as the type to compare against.
        return super.componentClassMatch(component, required, SUIOpenLink.class);
    }

    @IgnoreAutoComplete
    @Override
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component getEngineComponent() {
        return component;
    }
}
