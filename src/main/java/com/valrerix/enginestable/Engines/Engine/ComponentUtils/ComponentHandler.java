package com.valrerix.enginestable.Engines.Engine.ComponentUtils;

import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;

/**
 * Caches a component of one type found on an object, so a component that needs a sibling (a
 * Light, a PathFinder) does not search the object every frame. The cache is dropped when the
 * component leaves the object or the object changes.
 */
public class ComponentHandler<T extends Component> {
    private T component;

    public ComponentHandler() {
    }

    public T search(Component.Type type, GameObject gameObject) {
        if (gameObject == null || gameObject.isGarbage()) {
            component = null;
            return null;
        }
        if (component != null && (component.gameObject != gameObject || gameObject.indexOfComponent(component) < 0)) {
            component = null;
        }
        if (component == null) {
            component = (T) gameObject.findComponent(type);
        }
        return component;
    }

    public T get() {
        return component;
    }
}
