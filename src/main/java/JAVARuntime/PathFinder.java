/*
 * Script wrapper over an engine PathFinder component, built like the other component wrappers. The
 * engine object goes to the Component base, is kept in component, and gets this wrapper via
 * setRuntime. Script calls run Thread.requestEngineThread before forwarding the target, path state
 * and distance.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = {"AI", "Components"})
public class PathFinder extends Component {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ComponentsV2.PathFinder.PathFinder component;

    @IgnoreAutoComplete
    public PathFinder(com.valrerix.enginestable.Engines.Engine.ComponentsV2.PathFinder.PathFinder component) {
        super(component);
        this.component = component;
        component.setRuntime(this);
    }

    public PathFinder() {
        this(new com.valrerix.enginestable.Engines.Engine.ComponentsV2.PathFinder.PathFinder());
    }

    @Override
    @IgnoreAutoComplete
    public boolean componentClassMatch(Component o1, Component o2) {
        // Hands this class to the three-argument base check used when comparing components.
        return super.componentClassMatch(o1, o2, PathFinder.class);
    }

    @Override
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component getEngineComponent() {
        return component;
    }

    @MethodArgs(args = {"target"})
    public void setTarget(SpatialObject target) {
        Thread.requestEngineThread();
        // A null target is passed on as null; otherwise the engine object is taken out of the
        // SpatialObject's instance holder through get().
        component.setTarget(target == null ? null : target.instance.get());
    }

    public boolean hasPath() {
        Thread.requestEngineThread();
        return component.hasPath();
    }

    public float getTargetPathSqrtDistance() {
        Thread.requestEngineThread();
        return component.getTargetPathSqrtDistance();
    }
}
