/*
 * An input point for string values that accepts only OutStringPoint candidates, is drawn with the
 * theme's yellow circle and allows multiple connections.
 */
package org.ValreRix.ThermalFlow.Connections.Types;

import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import org.ValreRix.ThermalFlow.Connections.ConnectablePoint;
import org.ValreRix.ThermalFlow.EditorListener;
import org.ValreRix.ThermalFlow.Elements.FlowElement;

public class InStringPoint extends ConnectablePoint {
    public InStringPoint(OHString name, EditorListener editorListener, Vector2 position, FlowElement parent) {
        super(name, editorListener, position, parent);
    }

    /**
     * The decision rests only on the candidate's class, and the visibility of neither point is
     * consulted. A null candidate gives false because instanceof is false for null.
     */
    @Override
    public boolean connectWith(ConnectablePoint connectablePoint) {
        if (connectablePoint instanceof OutStringPoint) return true;
        return false;
    }

    @Override
    public Type getType() {
        return Type.In;
    }

    @Override
    public Material getMaterial() {
        return getListener().getTheme().circleYellow.getMaterial();
    }

    @Override
    public boolean multipleConnections() {
        return true;
    }
}
