/*
 * Drives the X arrow of the modeller's position gizmo. move turns a drag into a scalar along the
 * world right direction and hands it to the listener as an x-only offset. setPosition puts the
 * arrow at the modeller's current axis position, turns it to face right, and resizes it each call
 * so its on-screen size stays steady as the camera moves or zooms.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Modeller.Axis;

import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Axis.Handlers.AxisHandler;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Components.EditorCamera;
import com.valrerix.enginestable.Activities.Editor.Panels.Modeller.Modeller3D;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;
import com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion;
import com.valrerix.enginestable.Engines.Engine.Time;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;

public class ModellerPosXAxisHandler extends AxisHandler {

    public ModellerPosXAxisHandler(Modeller3D modeller3D, PositionAxisListener axisListener) {
        this.modeller3D = modeller3D;
        this.axisListener = axisListener;
    }

    private Modeller3D modeller3D;
    private PositionAxisListener axisListener;

    @Override
    public void move(GameObject wrapper, GameObject rotation, Transform editorTransform, Vector2 xy) {
        // The drag is reduced to one value along Vector3.right(); the y and z slots of onMove stay
        // zero, so this arrow only ever moves along x.
        float v = calculateSensibility(xy, rotation, Vector3.right(), editorTransform);
        // Scaling by delta time makes the offset per frame proportional to frame duration, so drag
        // speed does not depend on frame rate.
        axisListener.onMove(v * Time.getUnscaledDeltaTime(), 0, 0);
    }

    /**
     * Reused by every setPosition call instead of allocating a quaternion per frame.
     */
    private final Quaternion rot = new Quaternion();

    @Override
    public void setPosition(GameObject model, GameObject transformGizmoModel, EditorCamera editorCameraComponent, GameObject transformGizmoLines) {
        model.transform.getPosition().set(modeller3D.currentAxisPosition);
        rot.lookToLocal(Vector3.right());
        model.transform.getRotation().set(rot);

        if (editorCameraComponent.getProjection() == Camera.Projection.Perspective) {
            final float distance = model.transform.globalDistance(transformGizmoModel.transform);
            // Perspective: scale is 0.3 times the distance to transformGizmoModel, e.g. 10 units
            // away gives 3, so farther arrows are drawn larger and look about the same size.
            final float s = distance * 0.3f;
            model.transform.getScale().x = s;
            model.transform.getScale().y = s;
            model.transform.getScale().z = s;
        } else {
            // Orthographic: distance does not change apparent size, so scale follows the view
            // width instead; an ortho_diameter of 20 gives 2.
            final float scale = editorCameraComponent.ortho_diameter * 0.1f;
            model.transform.getScale().set(scale);
        }
    }
}
