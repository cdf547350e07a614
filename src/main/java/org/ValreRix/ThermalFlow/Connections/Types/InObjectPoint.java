/*
 * An input point for object values that accepts a visible OutObjectPoint only when its class fits
 * the class stored here. connectWith compares this point's cls with the output's getCls: identical
 * Class objects or equal class names pass at once, and otherwise the Object and subtype rules
 * apply. The className string is stored and exposed separately but is not read by connectWith.
 */
package org.ValreRix.ThermalFlow.Connections.Types;

import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import org.ValreRix.ThermalFlow.Connections.ConnectablePoint;
import org.ValreRix.ThermalFlow.EditorListener;
import org.ValreRix.ThermalFlow.Elements.FlowElement;

public class InObjectPoint extends ConnectablePoint {
    private Class cls;
    private String className;

    public InObjectPoint(OHString name, EditorListener editorListener, Vector2 position, Class cls, String className, FlowElement parent) {
        super(name, editorListener, position, parent);
        this.cls = cls;
        this.className = className;
    }

    /**
     * Example: with cls Number, an Integer output passes because Number.isAssignableFrom(Integer)
     * is true. With cls String, an Integer output fails, since neither side is Object and neither
     * class is assignable to the other. The name check treats distinct Class objects with the same
     * name, such as ones from different class loaders, as equal. Any candidate that is not an
     * OutObjectPoint returns false.
     */
    @Override
    public boolean connectWith(ConnectablePoint connectablePoint) {
        if(!connectablePoint.isVisible())return false;
        if(!this.isVisible())return false;
        if(connectablePoint instanceof OutObjectPoint){
            Class other = ((OutObjectPoint)connectablePoint).getCls();
            // Differing classes only connect when either side is Object or the output class is a subtype or supertype of this one
            if(other != cls && !other.getName().equals(cls.getName()))if(!(!(cls != Object.class && other != Object.class) || cls.isAssignableFrom(other) || other.isAssignableFrom(cls)))return false;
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
        return Type.In;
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
