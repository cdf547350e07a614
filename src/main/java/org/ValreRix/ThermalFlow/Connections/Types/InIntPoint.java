/*
 * An input point for int values that relies on ConnectionPointUtils.compareOutNumbers to decide
 * which outputs it accepts, as the other numeric inputs do. It carries Type.In, the shared blue
 * circle material and allows several connections.
 */
package org.ValreRix.ThermalFlow.Connections.Types;

import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import org.ValreRix.ThermalFlow.Connections.ConnectablePoint;
import org.ValreRix.ThermalFlow.EditorListener;
import org.ValreRix.ThermalFlow.Elements.FlowElement;
import org.ValreRix.ThermalFlow.Utils.ConnectionPointUtils;

public class InIntPoint extends ConnectablePoint {
    public InIntPoint(OHString name, EditorListener editorListener, Vector2 position, FlowElement parent) {
        super(name, editorListener, position, parent);
    }

    /**
     * The whole decision lives in the shared helper, so this class has no rule of its own to keep
     * in step with the other numeric inputs.
     */
    @Override
    public boolean connectWith(ConnectablePoint connectablePoint) {
        return ConnectionPointUtils.compareOutNumbers(connectablePoint);
    }

    @Override
    public Type getType() {
        return Type.In;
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
