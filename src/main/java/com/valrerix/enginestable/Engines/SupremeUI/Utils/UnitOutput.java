/*
 * Mutable pair of a count and a unit type, with chainable setters that return this. It converts to
 * pixels through SUIUnit.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Utils;

public class UnitOutput {

    /**
     * Starts at 0, while unitType stays null until it is set.
     */
    public int count = 0;
    public SUIUnit.UnitType unitType;

    public UnitOutput() {
    }

    public UnitOutput(int count, SUIUnit.UnitType unitType) {
        this.count = count;
        this.unitType = unitType;
    }

    public UnitOutput set(int count, SUIUnit.UnitType unitType) {
        this.count = count;
        this.unitType = unitType;
        return this;
    }

    public int getCount() {
        return count;
    }

    public UnitOutput setCount(int count) {
        this.count = count;
        return this;
    }

    public SUIUnit.UnitType getUnitType() {
        return unitType;
    }

    public UnitOutput setUnitType(SUIUnit.UnitType unitType) {
        this.unitType = unitType;
        return this;
    }

    /**
     * Delegates with the current pair, so set the unit type first.
     */
    public int getPixels() {
        return SUIUnit.getPixels(count, unitType);
    }
}
