/*
 * Output connection point for short values; like the int and long outputs it is Type.Out, takes
 * the theme's blue circle material and permits several links.
 */
package org.ValreRix.ThermalFlow.Connections.Types;

import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import org.ValreRix.ThermalFlow.Connections.ConnectablePoint;
import org.ValreRix.ThermalFlow.EditorListener;
import org.ValreRix.ThermalFlow.Elements.FlowElement;
import org.ValreRix.ThermalFlow.Utils.ConnectionPointUtils;

public class OutShortPoint extends ConnectablePoint {
    public OutShortPoint(OHString name, EditorListener listener, Vector2 position, FlowElement father) {
        super(name, listener, position, father);
    }

    /**
     * Whether a target fits is left to ConnectionPointUtils.compareInNumbers, the check shared by
     * the int, long and short output points.
     */
    @Override
    public boolean connectWith(ConnectablePoint connectablePoint) {
        return ConnectionPointUtils.compareInNumbers(connectablePoint);
    }

    @Override
    public Type getType() {
        return Type.Out;
    }

    @Override
    public Material getMaterial() {
        return getListener().getTheme().circleBlue.getMaterial();
    }

    @Override
    public boolean multipleConnections() {
        return true;
    }
}
