/*
 * Script wrapper of a collider component. It is linked to its object through Component and
 * registered as the engine collider's runtime. Scale and offset are read as wrappers of the engine
 * vectors and written through set into the collider's existing vectors; each access first calls
 * Thread.requestEngineThread().
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = {"Physics", "Components"})
public class Collider extends Component {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ComponentsV2.Collider.Collider component;

    @IgnoreAutoComplete
    public Collider(com.valrerix.enginestable.Engines.Engine.ComponentsV2.Collider.Collider component) {
        super(component);
        this.component = component;
        component.setRuntime(this);
    }

    public Collider() {
        this(new com.valrerix.enginestable.Engines.Engine.ComponentsV2.Collider.Collider());
    }

    @Override
    @IgnoreAutoComplete
    public boolean componentClassMatch(Component o1, Component o2) {
        // True only when both arguments are Collider wrappers; a null on either side gives false.
        return super.componentClassMatch(o1, o2, Collider.class);
    }

    @Override
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component getEngineComponent() {
        return component;
    }

    public Vector3 getScale() {
        Thread.requestEngineThread();
        return component.scale.toJAVARuntime();
    }

    public void setScale(Vector3 scale) {
        Thread.requestEngineThread();
        // Writes through set into the field's current vector instead of replacing it; a null scale
        // throws NullPointerException.
        component.scale.set(scale.instance);
    }

    public Vector3 getOffsetPosition() {
        Thread.requestEngineThread();
        return component.offsetPosition.toJAVARuntime();
    }

    public void setOffsetPosition(Vector3 offset) {
        Thread.requestEngineThread();
        // Same as setScale: the existing offset vector is written into, and a null offset throws
        // NullPointerException.
        component.offsetPosition.set(offset.instance);
    }
}
