/*
 * Gives scripts the layer and layout values of an engine SUIRect component. Apart from the layer,
 * every value is addressed by a field-name string that is forwarded unchanged with each call, so
 * the engine side decides which names exist, not this class. Enum values cross the boundary
 * through the static helpers of SUIUnit and SUIConstraintInjection, which convert script enums to
 * engine ones and back. Object anchors are converted between SpatialObject and the engine's
 * GameObject. Each method calls Thread.requestEngineThread() first.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-facing wrapper around the engine's SUIRect component: the rect every SupremeUI element lays out and draws in; layout values are read and written by the name of its layout's field ("width", "leftMargin", "topAnchor"...).
 */
@ClassCategory(cat = "SupremeUI")
public class SUIRect extends Component {

    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.SupremeUI.Components.SUIRect component;

    @IgnoreAutoComplete
    public SUIRect(com.valrerix.enginestable.Engines.SupremeUI.Components.SUIRect component) {
        super(component);
        this.component = component;
        component.setRuntime(this);
    }

    public SUIRect() {
        this(new com.valrerix.enginestable.Engines.SupremeUI.Components.SUIRect());
    }

    @HideGetSet
    public int getLayer() {
        Thread.requestEngineThread();
        return component.getLayer();
    }

    @HideGetSet
    @MethodArgs(args = "layer")
    public void setLayer(int layer) {
        Thread.requestEngineThread();
        component.setLayer(layer);
    }

    /**
     * Reads a named integer layout value. This wrapper does no lookup of its own, so the engine
     * component alone decides what an unknown name yields.
     */
    @MethodArgs(args = "fieldName")
    public int getInt(String fieldName) {
        Thread.requestEngineThread();
        return component.getInt(fieldName);
    }

    @MethodArgs(args = {"fieldName", "value"})
    public void setInt(String fieldName, int value) {
        Thread.requestEngineThread();
        component.setInt(fieldName, value);
    }

    @MethodArgs(args = "fieldName")
    public float getFloat(String fieldName) {
        Thread.requestEngineThread();
        return component.getFloat(fieldName);
    }

    @MethodArgs(args = {"fieldName", "value"})
    public void setFloat(String fieldName, float value) {
        Thread.requestEngineThread();
        component.setFloat(fieldName, value);
    }

    /**
     * SUIUnit.convertToJavaRuntime maps the engine unit type to SUnitType; setUnit uses
     * convertFromJavaRuntime for the reverse.
     */
    @MethodArgs(args = "fieldName")
    public SUnitType getUnit(String fieldName) {
        Thread.requestEngineThread();
        return com.valrerix.enginestable.Engines.SupremeUI.Utils.SUIUnit.convertToJavaRuntime(component.getUnit(fieldName));
    }

    @MethodArgs(args = {"fieldName", "type"})
    public void setUnit(String fieldName, SUnitType type) {
        Thread.requestEngineThread();
        component.setUnit(fieldName, com.valrerix.enginestable.Engines.SupremeUI.Utils.SUIUnit.convertFromJavaRuntime(type));
    }

    @MethodArgs(args = "fieldName")
    public SpatialObject getAnchorObject(String fieldName) {
        Thread.requestEngineThread();
        // A missing anchor comes back as null instead of a wrapper; otherwise the engine object
        // supplies its own script wrapper through toJAVARuntime.
        com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject object = component.getAnchorObject(fieldName);
        return object != null ? object.toJAVARuntime() : null;
    }

    @MethodArgs(args = {"fieldName", "object"})
    public void setAnchorObject(String fieldName, SpatialObject object) {
        Thread.requestEngineThread();
        // The SpatialObject holds its engine object weakly, so instance.get() yields null once
        // that object has been collected; both that case and a null argument pass null as the
        // anchor.
        component.setAnchorObject(fieldName, object != null ? object.instance.get() : null);
    }

    @MethodArgs(args = "fieldName")
    public SVerticalConstraintTarget getVerticalAnchorType(String fieldName) {
        Thread.requestEngineThread();
        // SUIConstraintInjection.convertToJavaRuntime is overloaded for the vertical and
        // horizontal target types, and the engine type returned for the field selects the
        // overload.
        return com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Constraint.Injection.SUIConstraintInjection.convertToJavaRuntime(component.getVerticalAnchorType(fieldName));
    }

    @MethodArgs(args = {"fieldName", "type"})
    public void setVerticalAnchorType(String fieldName, SVerticalConstraintTarget type) {
        Thread.requestEngineThread();
        // Vertical and horizontal anchor kinds use separate script enums and separate engine
        // setters, each converted by its own convertFromJavaRuntime overload.
        component.setVerticalAnchorType(fieldName, com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Constraint.Injection.SUIConstraintInjection.convertFromJavaRuntime(type));
    }

    @MethodArgs(args = "fieldName")
    public SHorizontalConstraintTarget getHorizontalAnchorType(String fieldName) {
        Thread.requestEngineThread();
        return com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Constraint.Injection.SUIConstraintInjection.convertToJavaRuntime(component.getHorizontalAnchorType(fieldName));
    }

    @MethodArgs(args = {"fieldName", "type"})
    public void setHorizontalAnchorType(String fieldName, SHorizontalConstraintTarget type) {
        Thread.requestEngineThread();
        component.setHorizontalAnchorType(fieldName, com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Constraint.Injection.SUIConstraintInjection.convertFromJavaRuntime(type));
    }

    @Override
    @IgnoreAutoComplete
    public boolean componentClassMatch(Component component, Component required) {
        return super.componentClassMatch(component, required, SUIRect.class);
    }

    @IgnoreAutoComplete
    @Override
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component getEngineComponent() {
        return component;
    }
}
