package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-side wrapper of the engine's Camera component.
 */
@ClassCategory(cat = {"Components", "Rendering"})
public class Camera extends Component {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera component;

    @IgnoreAutoComplete
    public Camera(com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera component) {
        super(component);
        this.component = component;
        component.setRuntime(this);
    }

    public Camera() {
        this(new com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera());
    }

    @Override
    @IgnoreAutoComplete
    public boolean componentClassMatch(Component o1, Component o2) {
        return super.componentClassMatch(o1, o2, Camera.class);
    }

    @Override
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component getEngineComponent() {
        return component;
    }

    @HideGetSet
    public float getFov() {
        Thread.requestEngineThread();
        return component.fov;
    }

    @HideGetSet
    @MethodArgs(args = "fov")
    public void setFov(float fov) {
        Thread.requestEngineThread();
        component.fov = fov;
    }

    /**
     * World direction of the ray through a touch point, in pixels from the top-left corner of
     * this camera's image.
     */
    @MethodArgs(args = {"x", "y"})
    public Vector3 screenToWorldDirection(float x, float y) {
        Thread.requestEngineThread();
        return component.screenPointToWorldRay(new com.valrerix.enginestable.Engines.Engine.Vector.Vector2(x, y)).dir.toJAVARuntime();
    }

    /**
     * World point on the near plane under a touch point: the origin of the touch ray.
     */
    @MethodArgs(args = {"x", "y"})
    public Vector3 screenToWorldPoint(float x, float y) {
        Thread.requestEngineThread();
        return component.screenPointToWorldRay(new com.valrerix.enginestable.Engines.Engine.Vector.Vector2(x, y)).origin.toJAVARuntime();
    }
}
