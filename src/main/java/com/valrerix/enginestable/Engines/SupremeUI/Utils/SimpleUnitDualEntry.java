/*
 * Base DualEntryListener that subclasses must extend: every value and unit method throws a
 * RuntimeException until it is overridden. Only allow has a working default.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Utils;

import com.valrerix.enginestable.Engines.SupremeUI.Layouts.RectInjection.DualEntryListener;

public class SimpleUnitDualEntry implements DualEntryListener {

    @Override
    public void refresh() {
        throw new RuntimeException("Override this method!");
    }

    @Override
    public void onValueChanged(int value) {
        throw new RuntimeException("Override this method!");
    }

    @Override
    public int getCurrentValue() {
        throw new RuntimeException("Override this method!");
    }

    @Override
    public void onUnitChanged(SUIUnit.UnitType unitType) {
        throw new RuntimeException("Override this method!");
    }

    @Override
    public SUIUnit.UnitType getCurrentUnit() {
        throw new RuntimeException("Override this method!");
    }

    /**
     * Rejects MatchParent, WrapContent and MatchConstraint and accepts every other unit. A null
     * unit matches none of the three checks, so it also returns true.
     */
    @Override
    public boolean allow(SUIUnit.UnitType unitType) {
        if (unitType == SUIUnit.UnitType.MatchParent) return false;
        if (unitType == SUIUnit.UnitType.WrapContent) return false;
        if (unitType == SUIUnit.UnitType.MatchConstraint) return false;
        return true;
    }
}
