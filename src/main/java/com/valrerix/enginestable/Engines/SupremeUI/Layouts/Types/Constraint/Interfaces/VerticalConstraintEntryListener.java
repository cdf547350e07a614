/*
 * Callback for a UI entry that picks a vertical constraint target, reporting the choice and
 * redrawing through refresh.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Constraint.Interfaces;

import com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Constraint.Injection.SUIConstraintInjection;

public interface VerticalConstraintEntryListener {
    void onSelected(SUIConstraintInjection.VerticalConstraintTarget target);
    void refresh();
}
