/*
 * An output point for control flow that links only to a visible InFlowPoint while itself visible.
 * InFlowPoint applies the mirrored test, so both ends agree on whether a link is allowed. Both
 * points are drawn with the theme's flow arrow material and allow multiple connections.
 */
package org.ValreRix.ThermalFlow.Connections.Types;

import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import org.ValreRix.ThermalFlow.Connections.ConnectablePoint;
import org.ValreRix.ThermalFlow.EditorListener;
import org.ValreRix.ThermalFlow.Elements.FlowElement;

public class OutFlowPoint extends ConnectablePoint {
    public OutFlowPoint(OHString name, EditorListener editorListener, Vector2 position, FlowElement parent) {
        super(name, editorListener, position, parent);
    }

    /**
     * The candidate's visibility is read before its class, so it must not be null. Either point
     * being hidden makes the result false.
     */
    @Override
    public boolean connectWith(ConnectablePoint connectablePoint) {
        if(!connectablePoint.isVisible())return false;
        if(!this.isVisible())return false;
        if(connectablePoint instanceof InFlowPoint)return true;
        return false;
    }

    @Override
    public Type getType() {
        return Type.Out;
    }

    @Override
    public Material getMaterial() {
        return getListener().getTheme().flowArrow.getMaterial();
    }

    @Override
    public boolean multipleConnections() {
        return true;
    }
}
