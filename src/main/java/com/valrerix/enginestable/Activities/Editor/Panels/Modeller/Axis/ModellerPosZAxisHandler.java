/*
 * Drives the Z arrow of the modeller's position gizmo. move reduces a drag to a scalar along the
 * world forward direction and hands it to the listener as a z-only offset. setPosition places the
 * arrow at the modeller's current axis position, turns it to face forward, and rescales it on each
 * call so it stays readable at any camera distance or orthographic zoom.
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

public class ModellerPosZAxisHandler extends AxisHandler {

    public ModellerPosZAxisHandler(Modeller3D modeller3D, PositionAxisListener axisListener) {
        this.modeller3D = modeller3D;
        this.axisListener = axisListener;
    }

    private Modeller3D modeller3D;
    private PositionAxisListener axisListener;

    @Override
    public void move(GameObject wrapper, GameObject rotation, Transform editorTransform, Vector2 xy) {
        // The drag is projected to a single value along Vector3.forward(); x and y go out as zero,
        // so this arrow only changes z.
        float v = calculateSensibility(xy, rotation, Vector3.forward(), editorTransform);
        // Delta time scaling makes the offset per frame proportional to frame duration, so
        // dragging feels the same at any frame rate.
        axisListener.onMove(0, 0, v * Time.getUnscaledDeltaTime());
    }

    /**
     * Kept as a field so setPosition can reorient the arrow without a new allocation each frame.
     */
    private final Quaternion rot = new Quaternion();

    @Override
    public void setPosition(GameObject model, GameObject transformGizmoModel, EditorCamera editorCameraComponent, GameObject transformGizmoLines) {
        model.transform.getPosition().set(modeller3D.currentAxisPosition);
        rot.lookToLocal(Vector3.forward());
        model.transform.getRotation().set(rot);

        if (editorCameraComponent.getProjection() == Camera.Projection.Perspective) {
            final float distance = model.transform.globalDistance(transformGizmoModel.transform);
            // Perspective: scale equals 0.3 times the distance to transformGizmoModel, e.g. 20
            // units gives 6, so the arrow grows with distance and keeps its screen size.
            final float s = distance * 0.3f;
            model.transform.getScale().x = s;
            model.transform.getScale().y = s;
            model.transform.getScale().z = s;
        } else {
            // Orthographic: size is tied to the visible width, so scale is ortho_diameter times
            // 0.1; 30 gives 3.
            final float scale = editorCameraComponent.ortho_diameter * 0.1f;
            model.transform.getScale().set(scale);
        }
    }
}
