/*
 * Output connection point for string values, drawn with the theme's yellow circle material and
 * allowing multiple connections.
 */
package org.ValreRix.ThermalFlow.Connections.Types;

import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import org.ValreRix.ThermalFlow.Connections.ConnectablePoint;
import org.ValreRix.ThermalFlow.EditorListener;
import org.ValreRix.ThermalFlow.Elements.FlowElement;

public class OutStringPoint extends ConnectablePoint {
    public OutStringPoint(OHString name, EditorListener listener, Vector2 position, FlowElement father) {
        super(name, listener, position, father);
    }

    /**
     * Only an InStringPoint is accepted; any other point type, numeric inputs included, gives
     * false. Unlike the object output, this check does not look at the visibility of either point.
     */
    @Override
    public boolean connectWith(ConnectablePoint connectablePoint) {
        if(connectablePoint instanceof InStringPoint) {
            return true;
        }else{
            return false;
        }
    }

    @Override
    public Type getType() {
        return Type.Out;
    }

    @Override
    public Material getMaterial() {
        return getListener().getTheme().circleYellow.getMaterial();

    }

    /**
     * Returns true, so this point may feed several inputs.
     */
    @Override
    public boolean multipleConnections() {
        return true;
    }
}
