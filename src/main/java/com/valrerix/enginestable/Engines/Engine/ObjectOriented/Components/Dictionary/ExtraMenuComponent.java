package com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary;

import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;

/**
 * One preset entry of the add-component menu (e.g. "Sun Light" for Light).
 */
public abstract class ExtraMenuComponent {
    public abstract String getTittle();

    public abstract Component newInstance(GameObject gameObject);
}
