/*
 * Uniform-scale gizmo handler. setPosition puts the handle at the selected object's world
 * position, turns it toward the negated diagonal of the right, up and forward axes, and sizes it
 * from camera distance or orthographic diameter. move rebuilds that diagonal itself, turns the
 * drag vector into a sensitivity along it, and adds one amount to the scale. The four Vector3
 * fields are scratch buffers shared by both methods on each call.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Axis.Handlers.Scale;

import com.valrerix.enginestable.Activities.Editor.Panels.AnimationTimeLine.AnimationTimeLine;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Axis.Handlers.AxisHandler;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Components.EditorCamera;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Panel3DView;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;
import com.valrerix.enginestable.Engines.Engine.Time;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;

public class AScaleHandler extends AxisHandler {
    /**
     * Scratch vectors overwritten on every call of move or setPosition; no value is carried from
     * one call to the next.
     */
    private final Vector3 moveDir = new Vector3(), rightDir = new Vector3(), upDir = new Vector3(), forwardDir = new Vector3();

    @Override
    public void move(GameObject handle, GameObject cameraObject, Transform objectTransform, Vector2 axisVector) {
        // Parent global scale defaults to 1, so without a parent the division below leaves the
        // direction unchanged.
        float scaleX = 1f, scaleY = 1f, scaleZ = 1f;
        // With a parent, the axes come from the parent's transform, as setPosition uses them in
        // Local space when the parent is present.
        if (handle.parent != null) {
            handle.parent.transform.right(rightDir);
            handle.parent.transform.up(upDir);
            handle.parent.transform.forward(forwardDir);

            scaleX = handle.parent.transform.getGlobalScaleX();
            scaleY = handle.parent.transform.getGlobalScaleY();
            scaleZ = handle.parent.transform.getGlobalScaleZ();
        } else {
            handle.transform.right(rightDir);
            handle.transform.up(upDir);
            handle.transform.forward(forwardDir);
        }

        // Summing the three unit axes gives their diagonal; for an unrotated transform it is
        // (1,1,1), which normalizes to about (0.577, 0.577, 0.577).
        moveDir.set(rightDir.x + upDir.x + forwardDir.x, rightDir.y + upDir.y + forwardDir.y, rightDir.z + upDir.z + forwardDir.z);
        moveDir.normalizeLocal();

        // Negates the diagonal and divides each component by the parent's global scale, e.g. a
        // parent scale of (2,1,1) turns (0.577,0.577,0.577) into about (-0.289,-0.577,-0.577).
        moveDir.mulLocal(-1f / scaleX, -1f / scaleY, -1f / scaleZ);
        float sens = calculateSensibility(axisVector, cameraObject, moveDir, objectTransform);

        // The change is the sensitivity times the current scale length times frame time, so larger
        // scales change faster and the rate per second does not depend on frame rate.
        handle.transform.getScale().addLocal(sens * handle.transform.getScale().lengthF() * 1f * Time.getUnscaledDeltaTime());
        handle.transform.invalidateMatrix();
        // Static or forced transforms get their hierarchy matrices rebuilt right away instead of
        // relying only on the invalidated matrix.
        if (handle.transform.isStaticOrForced()) {
            handle.transform.recalculateHierarchyMatricesImmediate();
        }

        // Runs after the scale and matrices are updated, so the timeline is told about the final
        // value.
        AnimationTimeLine.onObjectScale(handle);
    }

    @Override
    public void setPosition(GameObject handle, GameObject cameraObject, EditorCamera editorCamera, GameObject selected) {
        // Writes the selected object's world position straight into the handle's position vector.
        selected.transform.getGlobalPosition(handle.transform.getPosition());
        if (editor3DViewer.getSpace() == Panel3DView.AxisSpace.Local) {
            if (ObjectUtils.notGarbage(selected.parent)) {
                selected.parent.transform.right(rightDir);
                selected.parent.transform.up(upDir);
                selected.parent.transform.forward(forwardDir);
            } else {
                selected.transform.right(rightDir);
                selected.transform.up(upDir);
                selected.transform.forward(forwardDir);
            }

            moveDir.set(rightDir.x + upDir.x + forwardDir.x, rightDir.y + upDir.y + forwardDir.y, rightDir.z + upDir.z + forwardDir.z);
            moveDir.normalizeLocal();

            // Negated to use the same sign as the direction computed in move.
            moveDir.mulLocal(-1f);
            handle.transform.getRotation().lookToLocal(moveDir);
        } else if (editor3DViewer.getSpace() == Panel3DView.AxisSpace.Global) {
            handle.transform.getRotation().setIdentity();
            // Equals the Local-space result for unrotated axes: normalized (1,1,1) is 1/√3 per
            // component, here negated.
            moveDir.set(-0.5773502f);
            handle.transform.getRotation().lookToLocal(moveDir);
        }

        // In perspective the handle grows with its distance to the camera, e.g. distance 10 gives
        // scale 3; in orthographic an ortho_diameter of 20 gives scale 2.
        if (editorCamera.getProjection() == Camera.Projection.Perspective) {
            float distance = handle.transform.globalDistance(cameraObject.transform);
            handle.transform.getScale().set(distance * 0.3f);
        } else {
            float distance = editorCamera.ortho_diameter;
            handle.transform.getScale().set(distance * 0.1f);
        }
    }
}
