package com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils;

import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;

/**
 * One item of an InspectorAdapter: a card and what it was built from.
 */
public class InspectorContainer {
    public enum Type {
        Component
    }

    public GameObject gameObject;
    public Type type;
    public InsComponent insComponent;
    public Component component;

    public InspectorContainer(Type type, InsComponent insComponent) {
        this(null, type, insComponent, null);
    }

    public InspectorContainer(GameObject gameObject, Type type, InsComponent insComponent, Component component) {
        this.gameObject = gameObject;
        this.type = type;
        this.insComponent = insComponent;
        this.component = component;
    }

    /**
     * The card is no longer shown: its entries stop refreshing.
     */
    public void destroy() {
        if (insComponent != null) insComponent.setGarbage();
    }
}
