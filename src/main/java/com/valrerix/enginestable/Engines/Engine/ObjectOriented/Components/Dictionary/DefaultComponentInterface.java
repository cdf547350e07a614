package com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary;

import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;

import java.util.List;

/**
 * How a component class is registered in ComponentDictionary: its class, the add-component menu
 * it appears in, and the name it is saved under. deserialize can be overridden where Gson alone
 * can't rebuild the component.
 */
public abstract class DefaultComponentInterface {
    public abstract Class getClassType();

    public abstract String getDisplayMenu();

    public abstract String getSerializedName();

    /**
     * Extra entries of the add-component menu (presets of the same class); null when none.
     */
    public List<ExtraMenuComponent> getExtraMenu() {
        return null;
    }

    public Component deserialize(String json) {
        try {
            Component c = (Component) Core.classExporter.getBuilder().fromJson(json, getClassType());
            if (c == null) throw new ComponentDeserializeException("Empty component " + getSerializedName());
            return c;
        } catch (RuntimeException e) {
            if (e instanceof ComponentDeserializeException) throw e;
            throw new ComponentDeserializeException(e);
        }
    }

    /**
     * A new component of this class, from its no-argument constructor.
     */
    public Component newInstance() {
        try {
            return (Component) getClassType().newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new ComponentDeserializeException(e);
        }
    }
}
