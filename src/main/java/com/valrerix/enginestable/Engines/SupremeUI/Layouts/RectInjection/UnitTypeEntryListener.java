/*
 * Callbacks for picking a unit type: filter allowed types, report the selection and refresh.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Layouts.RectInjection;

import com.valrerix.enginestable.Engines.SupremeUI.Utils.SUIUnit;

public interface UnitTypeEntryListener {
    boolean allow(SUIUnit.UnitType type);
    void onSelected(SUIUnit.UnitType type);
    void refresh();
}
