/*
 * Wraps an engine field-of-view AI component for scripts. Every method first calls
 * Thread.requestEngineThread and then delegates to the wrapped instance. The constructor also
 * registers this wrapper on the engine object through setRuntime, so each side can reach the
 * other.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * The view cone an AI uses to find objects carrying its target tag.
 */
@ClassCategory(cat = "AI")
public class TagEnemyFieldOfView {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ComponentsV2.AIs.TagEnemyFieldOfView instance;

    @IgnoreAutoComplete
    public TagEnemyFieldOfView(com.valrerix.enginestable.Engines.Engine.ComponentsV2.AIs.TagEnemyFieldOfView instance) {
        this.instance = instance;
        // Registers this wrapper on the engine component. The engine side can then hand back this
        // same script object instead of creating a new one.
        instance.setRuntime(this);
    }

    public int inViewCount() {
        Thread.requestEngineThread();
        return instance.inViewCount();
    }

    public SpatialObject inViewAt(int index) {
        Thread.requestEngineThread();
        // Converts the engine object stored at index into its script-side SpatialObject with
        // toJAVARuntime, once per call.
        return instance.inViewAt(index).toJAVARuntime();
    }

    public boolean isPointVisible(Vector3 point) {
        Thread.requestEngineThread();
        // Passes the engine vector held inside point, so a null point throws a
        // NullPointerException before the engine is asked anything.
        return instance.isPointVisible(point.instance);
    }

    public float getFov() {
        Thread.requestEngineThread();
        return instance.getFov();
    }

    public void setFov(float fov) {
        Thread.requestEngineThread();
        instance.setFov(fov);
    }

    public void setTargetsTag(String name) {
        Thread.requestEngineThread();
        instance.setTargetsTag(name);
    }
}
