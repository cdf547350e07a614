/*
 * Base anchor type shared by the horizontal and vertical anchors: an SUIObjectReference with no
 * state of its own, whose constructors pass an optional id and GameObject straight to the
 * reference.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Constraint.Objects;

import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.SupremeUI.Utils.SUIObjectReference;

import java.io.Serializable;

public class SUIAnchorObject extends SUIObjectReference implements Serializable {

    public SUIAnchorObject() {
        super();
    }

    public SUIAnchorObject(OHString id) {
        super(id);
    }

    public SUIAnchorObject(OHString id, GameObject object) {
        super(id, object);
    }
}
