/*
 * Rotates the gizmo about its X axis while the pointer drags. setPosition places and scales the
 * gizmo on the selection and stores the rotation axis and two plane axes, taken from either the
 * selection's local frame or the world frame. move reads those stored axes to pick an on-screen
 * drag direction, turns pointer motion into a signed delta and rotates the gizmo, so setPosition
 * must have run for the axes to be set.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Axis.Handlers.Rotation;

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

public class XRotHandler extends AxisHandler {

    private static final float sens = 180f;
    private static final float inversor = 1f;
    private static final float gScaleFactor = 1f;

    /**
     * Rotation axis; move uses only its sign against the camera's right vector.
     */
    private final Vector3 dir = new Vector3();
    private final Vector3 tangentDir = new Vector3();
    private final Vector3 bitangentDir = new Vector3();
    private final Vector3 cameraForward = new Vector3();
    private final Vector3 coplanar = new Vector3();
    private final Vector2 screenNormal = new Vector2();


    @Override
    public void move(GameObject gizmo, GameObject camera, Transform x, Vector2 screenPos) {
        float sens = XRotHandler.sens;

        // If both plane axes lean toward the camera, or both lean away, by more than 0.3, their
        // difference is the drag direction, since its dot with the view direction (dA minus dB) is
        // smaller in size than the sum's; otherwise the sum is used. Example: dA 0.5, dB 0.4 takes
        // the difference; dA 0.5, dB 0.1 takes the sum.
        camera.transform.forward(cameraForward);
        final float dA = tangentDir.dot(cameraForward);
        final float dB = bitangentDir.dot(cameraForward);

        boolean fallback = false;

        if (dA > 0 && dB > 0) {

            if (dA > .3f && dB > .3f) {
                coplanar.set(tangentDir).subLocal(bitangentDir);
            } else {
                fallback = true;
            }

        } else if (dA < 0 && dB < 0) {

            if (dA < -.3f && dB < -.3f) {
                coplanar.set(tangentDir).subLocal(bitangentDir);
            } else {
                fallback = true;
            }

        } else fallback = true;

        if (fallback) coplanar.set(0).addLocal(tangentDir).addLocal(bitangentDir);

        coplanar.normalizeLocal();

        float delta = calculateSensibility(screenPos, camera, coplanar, x, false);
        float staticSens = 1f;

        screenNormal.set(50, 50);

        // Each check negates delta on its own, so when both hold the sign is restored.
        if (camera.transform.dotRight(coplanar) > 0f) delta *= -1f;
        if (camera.transform.dotRight(dir) > 0f) delta *= -1f;

        if (editor3DViewer.getSpace() == Panel3DView.AxisSpace.Local) {
            // Angle per call is delta times unscaled frame time times 180, as staticSens and
            // inversor are both 1.
            gizmo.transform.rotate(delta * Time.getUnscaledDeltaTime() * sens * staticSens * inversor, 0, 0, Transform.Space.Local);
        } else if (editor3DViewer.getSpace() == Panel3DView.AxisSpace.Global) {
            gizmo.transform.rotate(delta * Time.getUnscaledDeltaTime() * sens * staticSens * inversor, 0, 0, Transform.Space.Global);
        }

        // Matrices are rebuilt here only for static or forced transforms.
        if (gizmo.transform.isStaticOrForced()) gizmo.transform.recalculateHierarchyMatricesImmediate();

        AnimationTimeLine.onObjectRotate(gizmo);
    }

    @Override
    public void setPosition(GameObject gizmo, GameObject camera, EditorCamera EditorCamera, GameObject selection) {
        selection.transform.getGlobalPosition(gizmo.transform.getPosition());

        if (editor3DViewer.getSpace() == Panel3DView.AxisSpace.Local) {
            // Local space takes the selection's forward and up as the plane axes and its right as
            // the rotation axis, and copies its world rotation onto the gizmo.
            selection.transform.forward(tangentDir);
            selection.transform.up(bitangentDir);
            selection.transform.right(dir);

            selection.transform.getGlobalRotation(gizmo.transform.getRotation());

        } else if (editor3DViewer.getSpace() == Panel3DView.AxisSpace.Global) {
            // Global space uses world Z and Y as plane axes, world X as the axis, and gives the
            // gizmo no rotation.
            gizmo.transform.getRotation().setIdentity();

            tangentDir.set(0, 0, 1f);
            bitangentDir.set(0, 1f, 0);
            dir.set(1f, 0, 0);

            gizmo.transform.getRotation().setIdentity();
        }

        // Scale follows the view: 0.2 times the camera distance in perspective, so 10 units away
        // gives 2, otherwise 0.1 times the ortho diameter.
        if (EditorCamera.getProjection() == Camera.Projection.Perspective) {
            float s = gizmo.transform.globalDistance(camera.transform);
            gizmo.transform.getScale().set((s) * .2f);

        } else {
            final float ortho_diameter = EditorCamera.ortho_diameter;
            gizmo.transform.getScale().set((ortho_diameter) * .1f);
        }
    }
}
