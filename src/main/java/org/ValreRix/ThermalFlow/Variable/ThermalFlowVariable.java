package org.ValreRix.ThermalFlow.Variable;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import org.ValreRix.ThermalFlow.EditorListener;

/**
 * A variable of a ThermalFlow script: its name, the name of its type's class, its initial value as the
 * inspector shows it and as Java code, and whether the generated field is public.
 */
public class ThermalFlowVariable {
    @Expose
    public OHString name;
    @Expose
    private OHString typeClassName;
    @Expose
    public OHString initValue;
    @Expose
    public OHString initValueCode;
    @Expose
    private boolean visible = true;

    private final InspectorEditor inspectorEditor = new InspectorEditor();

    public ThermalFlowVariable(String name, String typeClassName) {
        this(new OHString(name), new OHString(typeClassName));
    }

    public ThermalFlowVariable(OHString name, OHString typeClassName) {
        this.name = name;
        this.typeClassName = typeClassName;
    }

    public OHString getName() {
        return name;
    }

    public void setName(String name) {
        this.name = new OHString(name);
    }

    public void setName(OHString name) {
        this.name = new OHString(name);
    }

    public OHString getTypeClassName() {
        return typeClassName;
    }

    public void setTypeClassName(String typeClassName) {
        this.typeClassName = new OHString(typeClassName);
    }

    // The type's class as the script's language finds it, or null when it is unknown
    public Class getTypeClass(EditorListener editorListener) {
        return editorListener.getProvider().find(typeClassName);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public InspectorEditor getInspectorEditor() {
        return inspectorEditor;
    }
}
