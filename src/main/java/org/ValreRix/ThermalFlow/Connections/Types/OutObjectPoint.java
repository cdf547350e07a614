/*
 * Output connection point that carries a Java class reference and its name alongside the usual
 * point data. It reports Type.Out, uses the theme's white circle material and allows several
 * connections. The class and name are set at construction and can be replaced through their
 * setters.
 */
package org.ValreRix.ThermalFlow.Connections.Types;

import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import org.ValreRix.ThermalFlow.Connections.ConnectablePoint;
import org.ValreRix.ThermalFlow.EditorListener;
import org.ValreRix.ThermalFlow.Elements.FlowElement;

public class OutObjectPoint extends ConnectablePoint {
    /**
     * Class this output stands for, with its name held separately in className; connectWith
     * compares neither of them.
     */
    private Class cls;
    private String className;

    public OutObjectPoint(OHString name, EditorListener listener, Vector2 position, Class cls, String className, FlowElement father) {
        super(name, listener, position, father);
        this.cls = cls;
        this.className = className;
    }

    /**
     * A link is accepted only when this point and the target are both visible and the target is an
     * InObjectPoint. Visibility is checked first, so a hidden point refuses every link.
     */
    @Override
    public boolean connectWith(ConnectablePoint connectablePoint) {
        if (!connectablePoint.isVisible()) {
            return false;
        }
        if (!this.isVisible()) {
            return false;
        }
        if (connectablePoint instanceof InObjectPoint) {
            InObjectPoint inObjectPoint = (InObjectPoint) connectablePoint;
            inObjectPoint.getCls();
            return true;
        }
        return false;
    }

    public Class getCls() {
        return cls;
    }

    public void setCls(Class cls) {
        this.cls = cls;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    @Override
    public Type getType() {
        return Type.Out;
    }

    @Override
    public Material getMaterial() {
        return getListener().getTheme().circleWhite.getMaterial();
    }

    @Override
    public boolean multipleConnections() {
        return true;
    }
}
