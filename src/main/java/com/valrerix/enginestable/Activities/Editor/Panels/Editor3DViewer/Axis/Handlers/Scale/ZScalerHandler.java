/*
 * Single-axis Z scale handler. setPosition puts the handle on the selected object, points it along
 * that object's forward axis in Local space or world +Z in Global space, and sizes it from camera
 * distance or orthographic diameter. move passes the moveDir left by the last setPosition into
 * calculateSensibility, so setPosition must run first for the drag to follow the handle's axis.
 * The resulting amount scales only Z through scaleIn.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Axis.Handlers.Scale;

import com.valrerix.enginestable.Activities.Editor.Panels.AnimationTimeLine.AnimationTimeLine;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Axis.Handlers.AxisHandler;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Components.EditorCamera;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Panel3DView;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;
import com.valrerix.enginestable.Engines.Engine.Time;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;

public class ZScalerHandler extends AxisHandler {
    /**
     * Written by setPosition and read by move; holds the axis the handle points along.
     */
    private final Vector3 moveDir = new Vector3();

    @Override
    public void move(GameObject handle, GameObject cameraObject, Transform objectTransform, Vector2 axisVector) {
        float sens = calculateSensibility(axisVector, cameraObject, moveDir, objectTransform);

        // If the space is neither Local nor Global, no scale is applied, but the matrix rebuild
        // and timeline notification below still run.
        if (editor3DViewer.getSpace() == Panel3DView.AxisSpace.Local) {
            // Amount is sensitivity times frame time, e.g. sens 1 at 0.05 s gives 0.05 on Z, with
            // X and Y left at 0.
            handle.transform.scaleIn(0, 0, sens * Time.getUnscaledDeltaTime() * 1f * 1f, Transform.Space.Local);
        } else if (editor3DViewer.getSpace() == Panel3DView.AxisSpace.Global) {
            handle.transform.scaleIn(0, 0, sens * Time.getUnscaledDeltaTime() * 1f * 1f, Transform.Space.Global);
        }
        // Static or forced transforms rebuild their hierarchy matrices at once.
        if (handle.transform.isStaticOrForced()) {
            handle.transform.recalculateHierarchyMatricesImmediate();
        }

        // Notifies the timeline after the scale change has been applied.
        AnimationTimeLine.onObjectScale(handle);
    }

    @Override
    public void setPosition(GameObject handle, GameObject cameraObject, EditorCamera editorCamera, GameObject selected) {
        selected.transform.getGlobalPosition(handle.transform.getPosition());

        // Local space follows the selected object's own forward axis, not its parent's.
        if (editor3DViewer.getSpace() == Panel3DView.AxisSpace.Local) {
            selected.transform.forward(moveDir);
            handle.transform.getRotation().lookToLocal(moveDir);
        } else if (editor3DViewer.getSpace() == Panel3DView.AxisSpace.Global) {
            handle.transform.getRotation().setIdentity();
            moveDir.set(0, 0, 1);
            handle.transform.getRotation().lookToLocal(moveDir);
        }

        // Perspective size grows with camera distance, e.g. 20 units gives scale 6; orthographic
        // uses a tenth of ortho_diameter.
        if (editorCamera.getProjection() == Camera.Projection.Perspective) {
            float distance = handle.transform.globalDistance(cameraObject.transform);
            handle.transform.getScale().set(distance * 0.3f);
        } else {
            float distance = editorCamera.ortho_diameter;
            handle.transform.getScale().set(distance * 0.1f);
        }
    }
}
