/*
 * Wraps one settings layer for scripts, reading its name and default flag after
 * Thread.requestEngineThread.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * A collision layer of the project's physics settings.
 */
@ClassCategory(cat = "Physics")
public class PhysicsLayer {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.Settings.Physics.Layer layer;

    @IgnoreAutoComplete
    public PhysicsLayer(com.valrerix.enginestable.Engines.Engine.Settings.Physics.Layer layer) {
        this.layer = layer;
    }

    public String getName() {
        Thread.requestEngineThread();
        // A null name comes back as null; otherwise the stored name is turned into a String with
        // toString.
        return layer.name == null ? null : layer.name.toString();
    }

    public boolean isDefault() {
        Thread.requestEngineThread();
        return layer.isDefault;
    }
}
