/*
 * A parentless connection point of type Any whose connectWith accepts every candidate and which
 * allows multiple connections. It is drawn with the theme's white circle and opts out of position
 * selection.
 */
package org.ValreRix.ThermalFlow.Connections.Types;

import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import org.ValreRix.ThermalFlow.Connections.ConnectablePoint;
import org.ValreRix.ThermalFlow.EditorListener;

public class CursorPoint extends ConnectablePoint {

    /**
     * The parent element is always passed to the superclass as null, so this point belongs to no
     * FlowElement.
     */
    public CursorPoint(OHString name, EditorListener editorListener, Vector2 position) {
        super(name, editorListener, position, null);
    }

    @Override
    public Material getMaterial() {
        return getListener().getTheme().circleWhite.getMaterial();
    }

    @Override
    public Type getType() {
        return Type.Any;
    }

    @Override
    public boolean allowPositionSelection() {
        return false;
    }

    /**
     * Returns true for any argument, including another CursorPoint, and checks neither point's
     * visibility.
     */
    @Override
    public boolean connectWith(ConnectablePoint connectablePoint) {
        return true;
    }

    @Override
    public boolean multipleConnections() {
        return true;
    }
}
