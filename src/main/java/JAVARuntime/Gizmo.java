package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.valrerix.enginestable.Activities.Editor.Utils.ModellerAndUVMapping.Gizmo.GizmoPointer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.Engine;

/**
 * Queues gizmos for the next frame; the graphics engine drops them once the frame is rendered.
 */
@ClassCategory(cat = {"Graphics", "Gizmo"})
public class Gizmo {

    public static void draw(GizmoElement element) {
        drawEngine(element);
    }

    @IgnoreAutoComplete
    public static void drawEngine(GizmoElement element) {
        Engine.graphicsEngine.addGizmo(element);
    }

    /**
     * Draws vertex at position with scale and colour, only in camera.
     */
    @IgnoreAutoComplete
    public static void drawVertexEngine(Vertex vertex, Vector3 position, Vector3 scale, Color color, Camera camera) {
        GizmoObject object = new GizmoObject(vertex, position);
        object.setScale(scale);
        object.setColor(color);
        object.setUserPointer(new GizmoPointer(camera));
        drawEngine(object);
    }
}
