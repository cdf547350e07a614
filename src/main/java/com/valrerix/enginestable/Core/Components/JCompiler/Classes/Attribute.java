package com.valrerix.enginestable.Core.Components.JCompiler.Classes;

import java.lang.reflect.Method;

/**
 * A property that an official class shows through a getter (and maybe a setter) instead of a
 * field: getColor()/setColor(Color) is the attribute "color" of type Color.
 */
public class Attribute {

    public final Class type;
    public final Method getter;
    public final Method setter;
    private final String simulatedName;

    public Attribute(String simulatedName, Class type, Method getter, Method setter) {
        this.simulatedName = simulatedName;
        this.type = type;
        this.getter = getter;
        this.setter = setter;
    }

    public String getSimulatedName() {
        return simulatedName;
    }

    public boolean isReadOnly() {
        return setter == null;
    }
}
