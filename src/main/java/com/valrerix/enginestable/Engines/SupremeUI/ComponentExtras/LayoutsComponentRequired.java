/*
 * Enforces attachment rules for layout components on a game object: it must have a SUIRect and at
 * most one ElementLayout. attach checks both the existing components and those queued for
 * appending; when no SUIRect is found it asks the callbacks to add one and returns that outcome,
 * showing a message if adding fails. isAllowed applies the same two rules to a single list without
 * adding anything, and isRequired names SUIRect as the dependency.
 */
package com.valrerix.enginestable.Engines.SupremeUI.ComponentExtras;

import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.ComponentRequired;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.RequireCallbacks;
import com.valrerix.enginestable.Engines.SupremeUI.Components.SUIRect;
import com.valrerix.enginestable.Engines.SupremeUI.Implementations.ElementLayout;

import java.util.List;

/**
 * Uma classe global para tratar as interações de layout com os gameObjects
 * */
public class LayoutsComponentRequired extends ComponentRequired {

    @Override
    public boolean attach(List<Component> componentList, List<Component> componentListToAppend, RequireCallbacks reason) {

        boolean hasUIRect = false;

        //Need a SUIRect
        for(int i = 0; i < componentList.size(); i++){
            final Component component = componentList.get(i);
            // isAssignableFrom also matches subclasses, so any SUIRect subtype satisfies the rule.
            if(SUIRect.class.isAssignableFrom(component.getClass())){
                hasUIRect = true;
                break;
            }
        }

        // Components queued in the same batch count as present, so a SUIRect added alongside the
        // layout is accepted.
        if(!hasUIRect){
            for(int i = 0; i < componentListToAppend.size(); i++){
                final Component component = componentListToAppend.get(i);
                if(SUIRect.class.isAssignableFrom(component.getClass())){
                    hasUIRect = true;
                    break;
                }
            }
        }

        if(!hasUIRect){

            // A successful add returns at once, so the single-layout check below is not reached in
            // that case.
            if(reason.addComponent(new SUIRect())){
                return true;
            }else{
                reason.showMessage("Ops!", "A layout needs a SUIRect on the same object");
                return false;
            }
        }

        //allow only one layout component in same gameObject
        boolean clearGameObject = true;

        // An ElementLayout found in either the existing or the queued list refuses the attach with
        // a message.
        for(int i = 0; i < componentList.size(); i++){
            final Component component = componentList.get(i);
            if(ElementLayout.class.isAssignableFrom(component.getClass())){
                clearGameObject = false;
                break;
            }
        }

        for(int i = 0; i < componentListToAppend.size(); i++){
            final Component component = componentListToAppend.get(i);
            if(ElementLayout.class.isAssignableFrom(component.getClass())){
                clearGameObject = false;
                break;
            }
        }

        if(clearGameObject){
            return true;
        }

        reason.showMessage("Ops!", "A layout component is already associated with this object");
        return false;
    }

    @Override
    public boolean isAllowed(List<Component> componentList) {

        // Unlike attach, only the given list is checked and no SUIRect is added, so a missing rect
        // simply disallows.
        boolean allow = false;

        //Need a SUIRect
        for(int i = 0; i < componentList.size(); i++){
            final Component component = componentList.get(i);
            if(SUIRect.class.isAssignableFrom(component.getClass())){
                allow = true;
                break;
            }
        }

        if(!allow){
            return false;
        }

        //allow only one layout component in same gameObject
        boolean clearGameObject = true;

        for(int i = 0; i < componentList.size(); i++){
            final Component component = componentList.get(i);
            if(ElementLayout.class.isAssignableFrom(component.getClass())){
                clearGameObject = false;
                break;
            }
        }

        return clearGameObject;
    }

    @Override
    public boolean isRequired(Component component) {

        // Only SUIRect and its subclasses count as required components.
        if(SUIRect.class.isAssignableFrom(component.getClass())){
            return true;
        }

        return false;
    }

    @Override
    public boolean require() {
        // Always reports that this rule set has requirements to enforce.
        return true;
    }
}
