/*
 * Implements both Listener callbacks as empty methods, so a subclass overrides only what it needs.
 */
package com.valrerix.enginestable.Engines.Engine.ClassInspector;

import java.lang.reflect.Field;

public class AbsListener implements Listener{
    @Override
    public void refreshInspector() {
    }

    @Override
    public void onValueChanged(Field field, Object o, Class owner) {
    }
}
