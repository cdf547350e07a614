/*
 * Callbacks for an inspector entry that edits a value together with its unit: read both, report
 * changes, filter allowed units and refresh.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Layouts.RectInjection;

import com.valrerix.enginestable.Engines.SupremeUI.Utils.SUIUnit;

public interface DualEntryListener {
    int getCurrentValue();
    SUIUnit.UnitType getCurrentUnit();
    void onValueChanged(int value);
    void onUnitChanged(SUIUnit.UnitType type);
    boolean allow(SUIUnit.UnitType type);
    void refresh();
}
