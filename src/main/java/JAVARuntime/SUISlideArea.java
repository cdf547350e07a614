/*
 * Exposes an engine slide-area UI component to scripts, with each instance wrapping one engine
 * SUISlideArea. Every property accessor first calls Thread.requestEngineThread() and then forwards
 * to that component or to its event entry. Axis, axis-name and press-state calls go to the
 * component directly. Clickability, target-rect type and target-rect object are kept on the event
 * entry and are converted between runtime and engine types on the way.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.valrerix.enginestable.Engines.SupremeUI.ComponentExtras.SUIEventEntry;

@ClassCategory(cat = "SupremeUI")
public class SUISlideArea extends Component {

    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.SupremeUI.Components.SUISlideArea component;

    @IgnoreAutoComplete
    public SUISlideArea(com.valrerix.enginestable.Engines.SupremeUI.Components.SUISlideArea component) {
        super(component);
        this.component = component;
        // Passes this wrapper to the engine component, linking the two objects in both directions.
        component.setRuntime(this);
    }

    /**
     * Script-side construction builds a fresh engine component and wraps it through the
     * constructor above.
     */
    public SUISlideArea() {
        this(new com.valrerix.enginestable.Engines.SupremeUI.Components.SUISlideArea());
    }

    @HideGetSet
    public Axis getAxis() {
        Thread.requestEngineThread();
        com.valrerix.enginestable.Engines.Input.VOS.Axis axis = component.getAxis();
        // An unset engine axis gives null instead of a converted runtime Axis.
        return axis != null ? axis.toJAVARuntime():null;
    }

    @HideGetSet
    @MethodArgs(args = "key")
    public void setAxis(Axis axis) {
        Thread.requestEngineThread();

        // The engine component stores the engine-side axis held in the runtime Axis's axis field,
        // and a null argument clears it.
        if (axis != null)
            component.setAxis(axis.axis);
        else
            component.setAxis(null);
    }

    @HideGetSet
    public String getAxisName() {
        Thread.requestEngineThread();
        return component.getAxisName().toString();
    }

    @HideGetSet
    @MethodArgs(args = "name")
    public void setAxisName(String name) {
        Thread.requestEngineThread();
        // A null name is replaced with an empty string, so the engine component never receives
        // null.
        if (name == null) name = "";
        component.setAxisName(name);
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
        // Clickability is read from the component's event entry, not from the component itself.
        return component.getEventEntry().isClickable();
    }

    @HideGetSet
    @MethodArgs(args = "value")
    public void setClickable(boolean clickable) {
        Thread.requestEngineThread();
        component.getEventEntry().setClickable(clickable);
    }

    @HideGetSet
    public STargetRect getTargetRectType() {
        Thread.requestEngineThread();
        // The engine rect setting is converted to the runtime STargetRect, and the setter below
        // uses the inverse conversion.
        return SUIEventEntry.convertToJavaRuntime(component.getEventEntry().getRectObject());
    }

    @HideGetSet
    @MethodArgs(args = "value")
    public void setTargetRectType(STargetRect rect) {
        Thread.requestEngineThread();
        component.getEventEntry().setRectObject(SUIEventEntry.convertFromJavaRuntime(rect));
    }

    @HideGetSet
    public SpatialObject getTargetRectObject() {
        Thread.requestEngineThread();
        // Gives null when the event entry references no object, and otherwise that object's
        // runtime wrapper.
        return component.getEventEntry().getObjectReference().getObject() != null ? component.getEventEntry().getObjectReference().getObject().toJAVARuntime() : null;
    }

    @HideGetSet
    @MethodArgs(args = "object")
    public void setTargetRectObject(SpatialObject object) {
        Thread.requestEngineThread();
        // Stores the engine instance held by the runtime object, and a null argument clears the
        // reference.
        if (object != null)
            component.getEventEntry().getObjectReference().set(object.instance.get());
        else
            component.getEventEntry().getObjectReference().set(null);
    }

    @Override
    @IgnoreAutoComplete
    public boolean componentClassMatch(Component component, Component required) {
        // Supplies SUISlideArea.class as the type that the base matching checks against.
        return super.componentClassMatch(component, required, SUISlideArea.class);
    }

    @IgnoreAutoComplete
    @Override
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component getEngineComponent() {
        return component;
    }
}
