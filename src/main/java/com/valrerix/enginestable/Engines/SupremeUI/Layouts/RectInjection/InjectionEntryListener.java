/*
 * A single callback that asks an inspector entry to refresh.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Layouts.RectInjection;

public interface InjectionEntryListener {
    void refresh();
}
