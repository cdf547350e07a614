package com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Axis.Handlers;

import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Components.EditorCamera;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Panel3DView;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;
import com.valrerix.enginestable.Engines.Engine.Screen;
import com.valrerix.enginestable.Engines.Engine.Time;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;

/**
 * What one gizmo handle does. setPosition places the handle (the gizmo object) for the current
 * selection every frame; move applies a finger drag to the selection while the handle is held.
 * editor3DViewer is the viewer the handle lives in, set by its EditorAxis.
 */
public abstract class AxisHandler {

    public Panel3DView editor3DViewer;
    private float userSensibility = 1f;

    private final Vector3 camRight = new Vector3();
    private final Vector3 camUp = new Vector3();

    /**
     * Applies this frame's drag. target is the object being edited, camera the camera object,
     * handleTransform the transform of the held handle and slide the finger's movement in pixels.
     */
    public abstract void move(GameObject target, GameObject camera, Transform handleTransform, Vector2 slide);

    public abstract void setPosition(GameObject handle, GameObject camera, EditorCamera editorCamera, GameObject selected);

    public AxisHandler setUserSensibility(float userSensibility) {
        this.userSensibility = userSensibility;
        return this;
    }


    public float calculateSensibility(Vector2 slide, GameObject camera, Vector3 axisDirection, Transform handleTransform) {
        return calculateSensibility(slide, camera, axisDirection, handleTransform, true);
    }

    /**
     * The drag along the axis as seen on screen, per second: the slide is projected on the screen
     * direction of axisDirection. With worldUnits set the result is in world units (a drag follows
     * the finger at the handle's depth); without it, in screen heights (rotation handles turn by
     * the fraction of the screen dragged). Callers multiply it by the frame time.
     */
    public float calculateSensibility(Vector2 slide, GameObject camera, Vector3 axisDirection, Transform handleTransform, boolean worldUnits) {
        if (slide == null || camera == null || axisDirection == null) return 0;

        // Camera's view is setLookAtM along forward with up, so screen right is forward x up (world
        // -X for an unturned camera, not transform.right).
        camera.transform.up(camUp);
        camera.transform.forward(camRight).cross(camUp, camRight);

        float sx = axisDirection.dot(camRight);
        float sy = axisDirection.dot(camUp);
        float length = (float) Math.sqrt(sx * sx + sy * sy);
        if (length < 0.0001f) return 0;
        sx /= length;
        sy /= length;

        // Screen y grows downwards, world up upwards.
        float pixels = slide.x * sx - slide.y * sy;

        float height = Math.max(1, editor3DViewer != null && editor3DViewer.getContentHPixels() > 0 ? editor3DViewer.getContentHPixels() : Screen.getHeight());
        float perPixel;
        if (worldUnits) {
            Camera cam = editor3DViewer != null ? editor3DViewer.sceneHierarchy.camera : null;
            if (cam != null && cam.getProjection() == Camera.Projection.Orthographic) {
                perPixel = cam.ortho_diameter / height;
            } else {
                float distance = handleTransform != null ? handleTransform.globalDistance(camera.transform) : 1f;
                float fov = cam != null ? cam.fov : 70;
                perPixel = (float) (2 * distance * Math.tan(Math.toRadians(fov / 2f))) / height;
            }
        } else {
            perPixel = 2f / height;
        }

        float dt = Math.max(0.0001f, Time.getUnscaledDeltaTime());
        return pixels * perPixel * userSensibility / dt;
    }
}
