package com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components;

/**
 * Told when a component is added to or removed from a GameObject.
 */
public interface ComponentChangeListener {
    void onAdded(Component component);

    void onRemoved(Component component);
}
