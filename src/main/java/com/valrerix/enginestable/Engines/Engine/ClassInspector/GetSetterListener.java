package com.valrerix.enginestable.Engines.Engine.ClassInspector;

/**
 * Told the new value each time an inspector entry writes a field, array slot or list slot.
 */
public interface GetSetterListener {
    void onSet(Object value);
}
