/*
 * Holds the inspector's selection state: the selected GameObject, a copied Component and a
 * selected Type. Destroy and project swap clear only the selected GameObject, so the copied
 * component and the Type survive both.
 */
package com.valrerix.enginestable.Core.Components.Editor;

import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;

public class InspectorConfig {
    public GameObject selectedGameObject;
    public Component copiedComponent;
    private Type selectedType;

    public Type getSelectedType() {
        return selectedType;
    }

    public void setSelectedType(Type t){
        this.selectedType = t;
    }

    public enum Type{
        Empty,
        GameObjct,
        Mesh
    }


    public void destroy(){
        selectedGameObject = null;
    }

    public void onSwapProject(){
        selectedGameObject = null;
    }
}
