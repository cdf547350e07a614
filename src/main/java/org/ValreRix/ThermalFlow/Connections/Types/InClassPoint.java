/*
 * An input point carrying a Class reference that links only to a visible OutClassPoint, and only
 * while this point is visible too. The cls field is available to callers through getCls and setCls
 * but takes no part in connectWith, so any two visible class points can be joined whatever classes
 * they hold. It uses the theme's class circle material and accepts multiple connections.
 */
package org.ValreRix.ThermalFlow.Connections.Types;

import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import org.ValreRix.ThermalFlow.Connections.ConnectablePoint;
import org.ValreRix.ThermalFlow.EditorListener;
import org.ValreRix.ThermalFlow.Elements.FlowElement;

public class InClassPoint extends ConnectablePoint {
    /**
     * Class value tied to this input; setCls can replace it after construction.
     */
    private Class cls;

    public InClassPoint(OHString name, EditorListener editorListener, Vector2 position, Class cls, FlowElement parent) {
        super(name, editorListener, position, parent);
        this.cls = cls;
    }

    @Override
    public boolean connectWith(ConnectablePoint connectablePoint) {
        if(!connectablePoint.isVisible())return false;
        if(!this.isVisible())return false;
        if(connectablePoint instanceof OutClassPoint)return true;
        return false;
    }

    public Class getCls() {
        return cls;
    }

    public void setCls(Class cls) {
        this.cls = cls;
    }

    @Override
    public Type getType() {
        return Type.In;
    }

    @Override
    public Material getMaterial() {
        return getListener().getTheme().circleClass.getMaterial();
    }

    @Override
    public boolean multipleConnections() {
        return true;
    }
}
