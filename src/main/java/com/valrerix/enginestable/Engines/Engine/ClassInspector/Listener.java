package com.valrerix.enginestable.Engines.Engine.ClassInspector;

import java.lang.reflect.Field;

/**
 * The owner of an inspected object: told when a field changed, and asked to rebuild the entries
 * when their shape changed (an array grew, an object was created).
 */
public interface Listener {
    void refreshInspector();

    void onValueChanged(Field field, Object o, Class owner);
}
