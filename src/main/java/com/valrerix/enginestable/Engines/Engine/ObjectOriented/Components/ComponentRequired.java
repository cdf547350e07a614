package com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components;

import java.util.List;

/**
 * The rules a component sets for the object it joins: whether it may join (isAllowed), what it
 * needs added alongside it (attach, which may add components through the callbacks), and which
 * other components it depends on (isRequired, checked before one of those is removed).
 */
public abstract class ComponentRequired {
    /**
     * True when the rules must be checked at all.
     */
    public abstract boolean require();

    /**
     * True when the given component is one this component depends on.
     */
    public abstract boolean isRequired(Component component);

    public abstract boolean isAllowed(List<Component> components);

    /**
     * components: those already on the object; componentsToAppend: those being added with it.
     */
    public abstract boolean attach(List<Component> components, List<Component> componentsToAppend, RequireCallbacks callbacks);
}
