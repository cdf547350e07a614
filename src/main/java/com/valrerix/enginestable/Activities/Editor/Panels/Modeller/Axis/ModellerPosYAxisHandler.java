/*
 * Drives the Y arrow of the modeller's position gizmo. move reduces a drag to a scalar along the
 * world up direction and hands it to the listener as a y-only offset. setPosition places the arrow
 * at the modeller's current axis position, turns it to face up, and rescales it each call so it
 * keeps a similar on-screen size under either camera projection.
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

public class ModellerPosYAxisHandler extends AxisHandler {

    public ModellerPosYAxisHandler(Modeller3D modeller3D, PositionAxisListener axisListener) {
        this.modeller3D = modeller3D;
        this.axisListener = axisListener;
    }

    private Modeller3D modeller3D;
    private PositionAxisListener axisListener;

    @Override
    public void move(GameObject wrapper, GameObject rotation, Transform editorTransform, Vector2 xy) {
        // The drag becomes one value along Vector3.up(); x and z are passed as zero, so this arrow
        // only moves the position along y.
        float v = calculateSensibility(xy, rotation, Vector3.up(), editorTransform);
        // Multiplying by delta time makes the movement per frame track frame duration, keeping
        // drag speed independent of frame rate.
        axisListener.onMove(0, v * Time.getUnscaledDeltaTime(), 0);
    }

    /**
     * Shared across setPosition calls to avoid creating a quaternion every frame.
     */
    private final Quaternion rot = new Quaternion();

    @Override
    public void setPosition(GameObject model, GameObject transformGizmoModel, EditorCamera editorCameraComponent, GameObject transformGizmoLines) {
        model.transform.getPosition().set(modeller3D.currentAxisPosition);
        rot.lookToLocal(Vector3.up());
        model.transform.getRotation().set(rot);

        if (editorCameraComponent.getProjection() == Camera.Projection.Perspective) {
            final float distance = model.transform.globalDistance(transformGizmoModel.transform);
            // Perspective: scale is 0.3 times the distance to transformGizmoModel, e.g. 5 units
            // gives 1.5, which keeps the arrow's apparent size roughly constant.
            final float s = distance * 0.3f;
            model.transform.getScale().x = s;
            model.transform.getScale().y = s;
            model.transform.getScale().z = s;
        } else {
            // Orthographic: apparent size depends on view width, not distance, so scale is a tenth
            // of ortho_diameter; 20 gives 2.
            final float scale = editorCameraComponent.ortho_diameter * 0.1f;
            model.transform.getScale().set(scale);
        }
    }
}
