package com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components;

import java.util.List;

/**
 * The common rule "this component needs one component of class X on the same object": attach adds
 * a new X when none is there (or queued), and X counts as required while this component is on the
 * object.
 */
public class SimpleComponentRequired extends ComponentRequired {
    private final Class<? extends Component> requiredClass;
    private final String componentName;
    private final String requiredName;

    public SimpleComponentRequired(Class<? extends Component> requiredClass, String componentName, String requiredName) {
        this.requiredClass = requiredClass;
        this.componentName = componentName;
        this.requiredName = requiredName;
    }

    @Override
    public boolean require() {
        return true;
    }

    @Override
    public boolean isRequired(Component component) {
        return component != null && requiredClass.isAssignableFrom(component.getClass());
    }

    @Override
    public boolean isAllowed(List<Component> components) {
        return contains(components);
    }

    @Override
    public boolean attach(List<Component> components, List<Component> componentsToAppend, RequireCallbacks callbacks) {
        if (contains(components) || contains(componentsToAppend)) return true;
        try {
            if (callbacks.addComponent(requiredClass.newInstance())) return true;
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }
        callbacks.showMessage("Ops!", componentName + " needs a " + requiredName + " on the same object");
        return false;
    }

    private boolean contains(List<Component> list) {
        if (list == null) return false;
        for (int i = 0; i < list.size(); i++) {
            Component c = list.get(i);
            if (c != null && requiredClass.isAssignableFrom(c.getClass())) return true;
        }
        return false;
    }
}
