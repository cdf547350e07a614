/*
 * Declares a single no-argument refresh callback for implementers to supply.
 */
package com.valrerix.enginestable.Engines.Engine.Material;

public interface MaterialInspectorCallbacks{
    public void refresh();
}
