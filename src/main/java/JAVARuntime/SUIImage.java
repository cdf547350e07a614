/*
 * Lets scripts read and replace the image file of an engine image component; both directions go
 * through the component's image entry after Thread.requestEngineThread(). The constructor stores
 * the component and registers this wrapper on it with setRuntime.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-facing wrapper around the engine's SUIImage component: an image drawn in its rect.
 */
@ClassCategory(cat = "SupremeUI")
public class SUIImage extends Component {

    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.SupremeUI.Components.SUIImage component;

    @IgnoreAutoComplete
    public SUIImage(com.valrerix.enginestable.Engines.SupremeUI.Components.SUIImage component) {
        super(component);
        this.component = component;
        component.setRuntime(this);
    }

    public SUIImage() {
        this(new com.valrerix.enginestable.Engines.SupremeUI.Components.SUIImage());
    }

    @HideGetSet
    public String getImageFile() {
        Thread.requestEngineThread();
        return component.getImageEntry().getImageFile();
    }

    @HideGetSet
    @MethodArgs(args = "file")
    public void setImageFile(String file) {
        Thread.requestEngineThread();
        // The file string goes to the image entry unchanged; unlike the axis and key name setters,
        // null is not replaced here.
        component.getImageEntry().setImageFile(file);
    }

    @Override
    @IgnoreAutoComplete
    public boolean componentClassMatch(Component component, Component required) {
        // Matches by SUIImage.class through the base check.
        return super.componentClassMatch(component, required, SUIImage.class);
    }

    @IgnoreAutoComplete
    @Override
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component getEngineComponent() {
        return component;
    }
}
