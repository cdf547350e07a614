/*
 * Lets image inspector entries ask their owner to refresh the inspector list.
 */
package com.valrerix.enginestable.Engines.SupremeUI.ComponentExtras;

public interface SUIImageInspectorListener {
    void refresh();
}
