/*
 * Builds inspector entries for a size value paired with its unit. createDual chooses the entry's
 * shape from the listener's current unit: for Pixel and DIP it returns a two-slot vector holding
 * an int field and a unit dropdown, and for MatchParent, WrapContent and MatchConstraint it
 * returns only the dropdown. Every callback forwards to the DualEntryListener. createUnitTypeEntry
 * lists only the units the listener allows and maps the picked index back to an enum constant by
 * name.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Utils;

import android.content.Context;

import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.RectInjection.DualEntryListener;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.RectInjection.UnitTypeEntryListener;
import com.valrerix.enginestable.Engines.Utils.Variable;

import java.util.ArrayList;
import java.util.List;

public class SUIEntryUtils {

    public static InsEntry createDual(Context context, String entryName, DualEntryListener dualEntryListener) {
        boolean showInt = true;

        SUIUnit.UnitType currentUnit = dualEntryListener.getCurrentUnit();

        // These three units get no int field, only the unit dropdown.
        if (currentUnit == SUIUnit.UnitType.MatchParent ||
                currentUnit == SUIUnit.UnitType.WrapContent ||
                currentUnit == SUIUnit.UnitType.MatchConstraint) {
            showInt = false;
        }

        if (showInt) {
            // A two-slot vector, filled below with the value field in slot 0 and the unit dropdown
            // in slot 1.
            InsEntry vectorEntry = new InsEntry(null, InsEntry.Type.Vector, new InsEntry[2]);

            vectorEntry.vectorEntries[0] = new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable var) {
                    // A null var is ignored, so the value is left unchanged.
                    if (var != null) {
                        dualEntryListener.onValueChanged(var.int_value);
                    }
                }

                @Override
                public Variable get() {
                    // The current value is passed as a string Variable with an empty name; for
                    // example, 12 becomes "12".
                    return new Variable("", "" + dualEntryListener.getCurrentValue());
                }
            }, entryName, InsEntry.Type.SLInt);

            // Inside the vector the dropdown is labelled just "unit", because entryName already
            // labels the int field.
            vectorEntry.vectorEntries[1] = createUnitTypeEntry("unit", context, dualEntryListener.getCurrentUnit(), new UnitTypeEntryListener() {
                @Override
                public void refresh() {
                    dualEntryListener.refresh();
                }

                @Override
                public void onSelected(SUIUnit.UnitType newUnit) {
                    dualEntryListener.onUnitChanged(newUnit);
                }

                @Override
                public boolean allow(SUIUnit.UnitType unitType) {
                    return dualEntryListener.allow(unitType);
                }
            });

            return vectorEntry;
        } else {
            // The dropdown stands alone here, so it takes the entry name with a suffix; for
            // example, "width" becomes "width unit".
            return createUnitTypeEntry(entryName + " unit", context, dualEntryListener.getCurrentUnit(), new UnitTypeEntryListener() {
                @Override
                public void refresh() {
                    dualEntryListener.refresh();
                }

                @Override
                public void onSelected(SUIUnit.UnitType newUnit) {
                    dualEntryListener.onUnitChanged(newUnit);
                }

                @Override
                public boolean allow(SUIUnit.UnitType unitType) {
                    return dualEntryListener.allow(unitType);
                }
            });
        }
    }

    /**
     * The dropdown shows only the units that unitTypeEntryListener.allow accepts, in enum order.
     */
    public static InsEntry createUnitTypeEntry(String entryName, Context context, SUIUnit.UnitType currentType, final UnitTypeEntryListener unitTypeEntryListener) {
        List<String> types = new ArrayList<>();
        final SUIUnit.UnitType[] typesEnum = SUIUnit.UnitType.values();

        for (int i = 0; i < typesEnum.length; i++) {
            SUIUnit.UnitType current = typesEnum[i];

            if (unitTypeEntryListener.allow(current)) {
                types.add(current.toString());
            }
        }

        return new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable var) {
                if (var != null) {
                    // The index points into the filtered types list, not into typesEnum. For
                    // example, if Pixel is disallowed, index 0 means DIP.
                    int index = var.int_value;
                    String selectedName = types.get(index);

                    // Re-runs the same allow filter and compares names to recover the enum
                    // constant for the chosen label.
                    for (int i = 0; i < typesEnum.length; i++) {
                        SUIUnit.UnitType current = typesEnum[i];

                        if (unitTypeEntryListener.allow(current)) {
                            if (current.toString().equals(selectedName)) {
                                // onSelected runs before refresh, so the refreshed inspector sees
                                // the new unit.
                                unitTypeEntryListener.onSelected(current);
                                unitTypeEntryListener.refresh();
                                return;
                            }
                        }
                    }
                }
            }

            @Override
            public Variable get() {
                // The current selection comes from the currentType string given to the
                // constructor, not from this getter.
                return null;
            }
        }, currentType.toString(), types, InsEntry.Type.SLDropdownWrap, entryName);
    }
}
