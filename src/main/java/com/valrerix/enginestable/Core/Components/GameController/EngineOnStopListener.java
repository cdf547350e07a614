/*
 * Holds a class and a weakly referenced instance; call() invokes that class's first declared
 * method carrying OnGameStopCallback on the instance and reports whether one ran.
 */
package com.valrerix.enginestable.Core.Components.GameController;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class EngineOnStopListener {

    private WeakReference reference;
    private Class cls;

    public EngineOnStopListener(Class cls, Object reference) {
        this.reference = new WeakReference(reference);
        this.cls = cls;
    }

    public boolean call() {
        // Returns false once the instance has been garbage collected, so callers can tell the
        // listener no longer has a target.
        if (reference == null || reference.get() == null)
            return false;

        for (Method method : cls.getDeclaredMethods()) {
            // getDeclaredMethods has no specified order, so with several annotated methods, which
            // single one runs can vary.
            if (method.getAnnotation(OnGameStopCallback.class) != null) {
                try {
                    method.invoke(reference.get());
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    throw new IllegalArgumentException("Method needs to be public!!");
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
                // Returns true even when the invoked method threw, because
                // InvocationTargetException is only printed.
                return true;
            }
        }
        return false;
    }

}
