/*
 * Anchor for one horizontal side of a constraint child: an object reference inherited through
 * SUIAnchorObject, plus a HorizontalConstraintTarget naming which edge of that object to bind to.
 * SUIConstraintWorker reads getObject, getViewID and getConstraintTarget when it connects a
 * child's left and right sides.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Constraint.Objects;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Constraint.Injection.SUIConstraintInjection;

import java.io.Serializable;

public class HorizontalSUIAnchorObject extends SUIAnchorObject implements Serializable {

    @Expose
    public SUIConstraintInjection.HorizontalConstraintTarget constraintTarget = SUIConstraintInjection.HorizontalConstraintTarget.Unfixed;

    public HorizontalSUIAnchorObject() {
        super();
    }

    /**
     * The target is set after the base reference is built from id and object.
     */
    public HorizontalSUIAnchorObject(SUIConstraintInjection.HorizontalConstraintTarget constraintTarget, OHString id, GameObject object) {
        super(id, object);
        this.constraintTarget = constraintTarget;
    }

    @Override
    public void update() {
        super.update();
    }

    public SUIConstraintInjection.HorizontalConstraintTarget getConstraintTarget() {
        return constraintTarget;
    }

    public void setConstraintTarget(SUIConstraintInjection.HorizontalConstraintTarget constraintTarget) {
        this.constraintTarget = constraintTarget;
    }

    @Override
    public HorizontalSUIAnchorObject clone() {
        // Builds a fresh anchor with the same target, guid and referenced object.
        return new HorizontalSUIAnchorObject(constraintTarget, guid, getObject());
    }
}
