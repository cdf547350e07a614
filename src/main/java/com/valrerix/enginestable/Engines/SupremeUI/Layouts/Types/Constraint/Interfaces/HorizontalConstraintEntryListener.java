/*
 * Callback for a UI entry that picks a horizontal constraint target, reporting the choice and
 * redrawing through refresh.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Constraint.Interfaces;

import com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Constraint.Injection.SUIConstraintInjection;

public interface HorizontalConstraintEntryListener {
    void onSelected(SUIConstraintInjection.HorizontalConstraintTarget target);
    void refresh();
}
