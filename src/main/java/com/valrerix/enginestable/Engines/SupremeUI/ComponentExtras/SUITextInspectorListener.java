/*
 * Lets the text inspector rows ask their owner to refresh after edits.
 */
package com.valrerix.enginestable.Engines.SupremeUI.ComponentExtras;

public interface SUITextInspectorListener {
    void refresh();
}
