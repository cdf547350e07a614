/*
 * Anchor for one vertical side of a constraint child: an object reference inherited through
 * SUIAnchorObject, plus a VerticalConstraintTarget naming which edge of that object to bind to.
 * SUIConstraintWorker reads getObject, getViewID and getConstraintTarget when it connects a
 * child's top and bottom sides.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Constraint.Objects;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Constraint.Injection.SUIConstraintInjection;

import java.io.Serializable;

public class VerticalSUIAnchorObject extends SUIAnchorObject implements Serializable {

    @Expose
    public SUIConstraintInjection.VerticalConstraintTarget constraintTarget = SUIConstraintInjection.VerticalConstraintTarget.Unfixed;

    public VerticalSUIAnchorObject() {
        super();
    }

    /**
     * The target is set after the base reference is built from id and object.
     */
    public VerticalSUIAnchorObject(SUIConstraintInjection.VerticalConstraintTarget constraintTarget, OHString id, GameObject object) {
        super(id, object);
        this.constraintTarget = constraintTarget;
    }

    @Override
    public void update() {
        super.update();
    }

    public SUIConstraintInjection.VerticalConstraintTarget getConstraintTarget() {
        return constraintTarget;
    }

    public void setConstraintTarget(SUIConstraintInjection.VerticalConstraintTarget constraintTarget) {
        this.constraintTarget = constraintTarget;
    }

    @Override
    public VerticalSUIAnchorObject clone() {
        // Builds a fresh anchor with the same target, guid and referenced object.
        return new VerticalSUIAnchorObject(constraintTarget, guid, getObject());
    }
}
