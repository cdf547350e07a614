/*
 * Sets the rules for adding an SUIScrollView: the object needs an SUIRect and must not already
 * have a scroll view. isAllowed checks only the given list. attach also searches a second list and
 * can add a missing SUIRect through the callbacks.
 */
package com.valrerix.enginestable.Engines.SupremeUI.ComponentExtras;

import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.ComponentRequired;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.RequireCallbacks;
import com.valrerix.enginestable.Engines.SupremeUI.Components.SUIRect;
import com.valrerix.enginestable.Engines.SupremeUI.Components.SUIScrollView;

import java.util.List;

public class ScrollViewComponentRequired extends ComponentRequired {

    @Override
    public boolean isAllowed(List<Component> components) {

        boolean is_rect = false;
        for (int i = 0; i < components.size(); i++) {
            // isAssignableFrom also counts subclasses of SUIRect.
            if (SUIRect.class.isAssignableFrom(components.get(i).getClass())) {
                is_rect = true;
                break;
            }
        }

        if (!is_rect){
            return false;
        }

        // An SUIScrollView or any subclass already present blocks the addition.
        for (int i = 0; i < components.size(); i++){
            if (SUIScrollView.class.isAssignableFrom(components.get(i).getClass())){
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean attach(List<Component> components, List<Component> components1, RequireCallbacks requireCallbacks) {

        boolean is_rect = false;
        for (int i = 0; i < components.size(); i++) {
            if (SUIRect.class.isAssignableFrom(components.get(i).getClass())) {
                is_rect = true;
                break;
            }
        }

        // The second list is searched only when the first has no SUIRect.
        if (!is_rect) {
            for (int i = 0; i < components1.size(); i++) {
                if (SUIRect.class.isAssignableFrom(components1.get(i).getClass())) {
                    is_rect = true;
                    break;
                }
            }
        }

        if (!is_rect) {
            // When the SUIRect is added, this returns true at once and skips the duplicate scroll
            // view check below.
            if (requireCallbacks.addComponent(new SUIRect())) {
                return true;
            } else {
                requireCallbacks.showMessage("Ops!", "A ScrollView needs a SUIRect on the same object");
                return false;
            }
        }

        // Stays true only if neither list holds an SUIScrollView or a subclass of it.
        boolean scrollView = true;
        for (int i = 0; i < components.size(); i++){
            if (SUIScrollView.class.isAssignableFrom(components.get(i).getClass())){
                scrollView = false;
                break;
            }
        }

        for (int i = 0; i < components1.size(); i++){
            if (SUIScrollView.class.isAssignableFrom(components1.get(i).getClass())){
                scrollView = false;
                break;
            }
        }

        if (!scrollView){
            requireCallbacks.showMessage("Ops!", "A ScrollView component is already associated with this object");
            return false;
        }

        return true;
    }

    @Override
    public boolean require() {
        return true;
    }

    @Override
    public boolean isRequired(Component component) {
        // Returns true for any SUIRect or subclass instance and false for every other component.
        return SUIRect.class.isAssignableFrom(component.getClass());
    }

}
