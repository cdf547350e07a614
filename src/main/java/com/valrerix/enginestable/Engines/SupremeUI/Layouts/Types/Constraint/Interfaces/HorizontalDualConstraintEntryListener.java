/*
 * Callback for an entry that edits both a horizontal constraint target and the GameObject it binds
 * to. It reports each kind of change separately and exposes the current values for reading back.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Constraint.Interfaces;

import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Constraint.Injection.SUIConstraintInjection;

public interface HorizontalDualConstraintEntryListener {
    void onConstraintChanged(SUIConstraintInjection.HorizontalConstraintTarget target);
    void onObjectChange(GameObject object);
    void refresh();

    GameObject getCurrentObject();
    SUIConstraintInjection.HorizontalConstraintTarget getConstraint();
}
