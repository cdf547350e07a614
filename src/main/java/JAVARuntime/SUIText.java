/*
 * Lets scripts set and read the string shown by an engine SUIText component and measure how other
 * strings would size in it. Each call first goes through Thread.requestEngineThread() and then on
 * to the engine component.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-facing wrapper around the engine's SUIText component: text drawn in its rect.
 */
@ClassCategory(cat = "SupremeUI")
public class SUIText extends Component {

    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.SupremeUI.Components.SUIText component;

    @IgnoreAutoComplete
    public SUIText(com.valrerix.enginestable.Engines.SupremeUI.Components.SUIText component) {
        super(component);
        this.component = component;
        component.setRuntime(this);
    }

    public SUIText() {
        this(new com.valrerix.enginestable.Engines.SupremeUI.Components.SUIText());
    }

    @HideGetSet
    public String getText() {
        Thread.requestEngineThread();
        return component.getText();
    }

    @HideGetSet
    @MethodArgs(args = "text")
    public void setText(String text) {
        Thread.requestEngineThread();
        // Null is passed on as an empty string, so either null or "" can be used to clear the
        // text.
        component.setText(text != null ? text : "");
    }

    @MethodArgs(args = "text")
    public float measureWidth(String text) {
        Thread.requestEngineThread();
        // Measures the argument, not the current text; unlike setText, a null argument is
        // forwarded as it is.
        return component.measureWidth(text);
    }

    @MethodArgs(args = "text")
    public float measureHeight(String text) {
        Thread.requestEngineThread();
        return component.measureHeight(text);
    }

    @Override
    @IgnoreAutoComplete
    public boolean componentClassMatch(Component component, Component required) {
        // Passes this class to the base matcher as the type to compare against.
        return super.componentClassMatch(component, required, SUIText.class);
    }

    @IgnoreAutoComplete
    @Override
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component getEngineComponent() {
        return component;
    }
}
