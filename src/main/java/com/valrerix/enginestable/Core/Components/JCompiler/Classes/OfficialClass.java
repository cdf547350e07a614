/*
 * Wraps one scripting API class and, on the first request, works out the attributes that its
 * getter and setter pairs simulate. It finds them by reflection over the class's public methods
 * and caches the result in a SimulatedAttributes holder. Callers walk that holder by index with
 * attributeCount and attributeAt.
 */
package com.valrerix.enginestable.Core.Components.JCompiler.Classes;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * A class of the scripting API (package JAVARuntime) as the compiler lists it, with the
 * attributes its public getters simulate.
 */
public class OfficialClass {

    private final Class cls;
    private SimulatedAttributes simulatedAttributes;

    public OfficialClass(Class cls) {
        this.cls = cls;
    }

    public Class getCls() {
        return cls;
    }

    /**
     * Built on first use: each public non-static getX()/isX() without parameters is the attribute
     * "x", with the setX of the same type when there is one.
     */
    public SimulatedAttributes getSimulatedAttributes() {
        // Built once and reused: later calls return the same SimulatedAttributes, because the list
        // is never rebuilt.
        if (simulatedAttributes == null) {
            List<Attribute> list = new ArrayList<>();
            // getMethods gives public methods including inherited ones, so getters declared in
            // superclasses become attributes too.
            Method[] methods = cls.getMethods();
            for (Method m : methods) {
                if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0) continue;
                // Without the Object check, getClass() would become an attribute "class"; void
                // methods return nothing to read.
                if (m.getDeclaringClass() == Object.class || m.getReturnType() == void.class) continue;
                String n = m.getName();
                String base;
                // The length checks keep a bare "get" or "is" out. An "is" prefix counts only with
                // a primitive boolean return, so an isX() returning Boolean is skipped.
                if (n.startsWith("get") && n.length() > 3) base = n.substring(3);
                else if (n.startsWith("is") && n.length() > 2 && m.getReturnType() == boolean.class) base = n.substring(2);
                else continue;
                Method setter = null;
                // The setter must be named "set" plus the same base and take exactly one parameter
                // of the getter's return type. The first match in getMethods order is kept; with
                // none, the attribute is read-only.
                for (Method s : methods) {
                    if (s.getName().equals("set" + base) && s.getParameterTypes().length == 1 && s.getParameterTypes()[0] == m.getReturnType()) {
                        setter = s;
                        break;
                    }
                }
                // Only the first letter is lowercased: getColor gives "color", getURL gives "uRL".
                String name = Character.toLowerCase(base.charAt(0)) + base.substring(1);
                list.add(new Attribute(name, m.getReturnType(), m, setter));
            }
            simulatedAttributes = new SimulatedAttributes(list);
        }
        return simulatedAttributes;
    }

    public static class SimulatedAttributes {
        private final List<Attribute> attributes;

        SimulatedAttributes(List<Attribute> attributes) {
            this.attributes = attributes;
        }

        public int attributeCount() {
            return attributes.size();
        }

        public Attribute attributeAt(int i) {
            return attributes.get(i);
        }
    }
}
