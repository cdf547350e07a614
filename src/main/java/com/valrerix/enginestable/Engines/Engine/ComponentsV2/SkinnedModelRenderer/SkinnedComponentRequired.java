/*
 * Limits an object to a single SkinnedModelRenderer. isAllowed refuses when the given list already
 * holds one. attach scans the owner's components, shows a message and refuses if one is present.
 * require always returns true and isRequired always returns false.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkinnedModelRenderer;

import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.ComponentRequired;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.RequireCallbacks;

import java.util.List;

public class SkinnedComponentRequired extends ComponentRequired {
    @Override
    public boolean require() {
        return true;
    }

    @Override
    public boolean isRequired(Component component) {
        return false;
    }

    @Override
    public boolean isAllowed(List<Component> allowedComponents) {
        for (int i = 0; i < allowedComponents.size(); i++) {
            Component component = allowedComponents.get(i);
            if (component instanceof SkinnedModelRenderer) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean attach(List<Component> owner, List<Component> attaching, RequireCallbacks callbacks) {
        // The scan stops at the first SkinnedModelRenderer found among the owner's components;
        // when none is found, the attach goes ahead.
        for (int i = 0; i < owner.size(); i++) {
            Component component = owner.get(i);
            if (component instanceof SkinnedModelRenderer) {
                callbacks.showMessage("Ops!", "A SkinnedModelRenderer component is already associated with this object\nDue the skeleton hierarchy, only one SkinnedModelRenderer per object is allowed.");
                return false;
            }
        }
        return true;
    }
}
