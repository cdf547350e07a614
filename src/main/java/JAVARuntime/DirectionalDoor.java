/*
 * Exposes a prototyping door component to scripts. The constructor links the wrapper and the
 * engine component in both directions. Every open, close, lock, unlock and state query calls
 * Thread.requestEngineThread before it touches the component.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = {"Prototyping", "Components"})
public class DirectionalDoor extends Component {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ComponentsV2.Prototyping.DirectionalDoor component;

    @IgnoreAutoComplete
    public DirectionalDoor(com.valrerix.enginestable.Engines.Engine.ComponentsV2.Prototyping.DirectionalDoor component) {
        // The base Component receives the same engine object, and setRuntime points that object
        // back at this wrapper, so both sides hold each other.
        super(component);
        this.component = component;
        component.setRuntime(this);
    }

    public DirectionalDoor() {
        this(new com.valrerix.enginestable.Engines.Engine.ComponentsV2.Prototyping.DirectionalDoor());
    }

    @Override
    @IgnoreAutoComplete
    public boolean componentClassMatch(Component o1, Component o2) {
        // Matching is done by passing this class to the base helper.
        return super.componentClassMatch(o1, o2, DirectionalDoor.class);
    }

    @Override
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component getEngineComponent() {
        return component;
    }

    public void open() {
        // As in every member below, the engine thread is requested before the component is acted
        // on.
        Thread.requestEngineThread();
        component.open();
    }

    public void close() {
        Thread.requestEngineThread();
        component.close();
    }

    public void lock() {
        Thread.requestEngineThread();
        component.lock();
    }

    public void unlock() {
        Thread.requestEngineThread();
        component.unlock();
    }

    public boolean isOpen() {
        Thread.requestEngineThread();
        return component.isOpen();
    }

    public boolean isLocked() {
        Thread.requestEngineThread();
        return component.isLocked();
    }
}
