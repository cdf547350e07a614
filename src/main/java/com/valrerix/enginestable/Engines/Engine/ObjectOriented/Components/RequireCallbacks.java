package com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components;

/**
 * What a ComponentRequired may do while a component is attached: add a missing component it
 * needs, or tell the user why it can't be attached.
 */
public interface RequireCallbacks {
    boolean addComponent(Component component);

    void showMessage(String tittle, String message);
}
