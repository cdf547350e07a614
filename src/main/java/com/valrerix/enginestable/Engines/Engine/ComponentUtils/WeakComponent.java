/*
 * Holds a Component through a WeakReference, so this holder does not keep it reachable. validate
 * reports whether the referent has been collected, and get returns it cast to the caller's type.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentUtils;

import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import java.lang.ref.WeakReference;

public class WeakComponent<T>{

    private OHString file;
    private WeakReference<Component> weak = null;

    public WeakComponent(Component component){
        weak = new WeakReference<>(component);
    }

    public boolean validate(){
        return weak.get() != null;
    }

    /**
     * The cast is unchecked, so a wrong type fails only where the caller uses the result.
     */
    public <T extends Component>T get(){
        return (T) weak.get();
    }
}
