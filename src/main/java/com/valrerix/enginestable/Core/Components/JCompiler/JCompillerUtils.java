/*
 * Resolves a type name as a script writes it to a Class. Generic arguments are cut away first. An
 * array suffix recurses on its component type. Otherwise the lookups run in a fixed order:
 * primitives, the official scripting classes, the user's compiled classes, then the class loader.
 * The first hit wins, so an official or user class hides a java.lang or java.util class of the
 * same name.
 */
package com.valrerix.enginestable.Core.Components.JCompiler;

import com.valrerix.enginestable.Core.Components.JCompiler.Classes.OfficialClass;

/**
 * Class look-ups by the name a script writes: primitives, the scripting API, the user's compiled
 * classes, then java.lang / java.util and full names.
 */
public class JCompillerUtils {

    private static final Class[] PRIMITIVES = {int.class, float.class, boolean.class, long.class, double.class,
            short.class, char.class, byte.class, void.class};
    private static final String[] DEFAULT_PACKAGES = {"java.lang.", "java.util."};

    /**
     * Null when nothing of that name is known. "float[]" gives float[].class.
     */
    public static Class search(String name) {
        if (name == null) return null;
        String n = name.trim();
        if (n.isEmpty()) return null;
        int generic = n.indexOf('<');
        int close = n.lastIndexOf('>');
        // Keeps only what comes before the first '<' and after the last '>'. "Map<String,
        // List<Integer>>" becomes "Map", and "List<String>[]" becomes "List[]". A name that starts
        // with '<' is left untouched because generic must be above 0.
        if (generic > 0) n = (n.substring(0, generic) + (close > generic ? n.substring(close + 1) : "")).trim();
        if (n.endsWith("[]")) {
            Class component = search(n.substring(0, n.length() - 2));
            // There is no array of void. A zero-length array is built only to get its class, and
            // "int[][]" recurses twice.
            return component == null || component == void.class ? null : java.lang.reflect.Array.newInstance(component, 0).getClass();
        }

        for (Class p : PRIMITIVES) {
            if (p.getName().equals(n)) return p;
        }

        OfficialClass official = searchOfficialClass(n);
        if (official != null) return official.getCls();

        Class user = JCompiler.findLoadedClass(n);
        if (user != null) return user;

        // Class.forName with initialize set to false, so finding a class never runs its static
        // initializers.
        ClassLoader cl = JCompillerUtils.class.getClassLoader();
        if (n.indexOf('.') < 0) {
            for (String pkg : DEFAULT_PACKAGES) {
                try {
                    // A bare name such as "ArrayList" is tried as java.lang.ArrayList first, then
                    // as java.util.ArrayList. A failed try falls through to the next package.
                    return Class.forName(pkg + n, false, cl);
                } catch (ClassNotFoundException | LinkageError ignored) {
                }
            }
            return null;
        }
        try {
            return Class.forName(n, false, cl);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    /**
     * The official class of that simple or full name, or null.
     */
    public static OfficialClass searchOfficialClass(String name) {
        if (name == null) return null;
        String n = JCompiler.correctName(name);
        for (int i = 0; i < JCompiler.officialClassesCount(); i++) {
            OfficialClass oc = JCompiler.officialClassAt(i);
            if (oc == null) continue;
            // Simple names are compared as well, so when two official classes share a simple name,
            // the first in JCompiler's list is returned.
            if (n.equals(oc.getCls().getSimpleName()) || n.equals(JCompiler.correctName(oc.getCls().getName()))) {
                return oc;
            }
        }
        return null;
    }
}
