/*
 * Rotates the gizmo about its Z axis in response to pointer drags. setPosition puts the gizmo on
 * the selection, sizes it to the camera, and stores the Z axis with the X and Y plane axes in the
 * selection's or the world's frame. move uses those stored vectors with the camera's forward and
 * right to decide drag direction and sign, rotates the gizmo, refreshes matrices when needed and
 * reports to the animation timeline.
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

public class ZRotHandler extends AxisHandler {

    private static final float sens = 180;
    private static final float inversor = 1;
    private static final float gScaleFactor = 1f;

    /**
     * Z rotation axis, compared in move against the camera's right vector.
     */
    private final Vector3 dir = new Vector3();
    private final Vector3 tangentDir = new Vector3();
    private final Vector3 bitangentDir = new Vector3();
    private final Vector3 cameraForward = new Vector3();
    private final Vector3 coplanar = new Vector3();
    private final Vector2 screenNormal = new Vector2();


    @Override
    public void move(GameObject gizmo, GameObject camera, Transform z, Vector2 screenPos) {
        float sens = ZRotHandler.sens;

        camera.transform.forward(cameraForward);
        final float dA = tangentDir.dot(cameraForward);
        final float dB = bitangentDir.dot(cameraForward);

        boolean fallback = false;

        // When right and up both face the camera, or both face away, beyond 0.3, their difference
        // is used because its view dot (dA minus dB) is smaller in size than the sum's; any other
        // case, including a zero dot, uses the sum. Example: dA 0.4, dB 0.35 takes the difference;
        // dA 0, dB 0.9 takes the sum.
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

        float delta = calculateSensibility(screenPos, camera, coplanar, z, false);

        float staticSens = 1f;

        screenNormal.set(50, 50);

        // Two independent sign flips; the second fires on a negative dot, the reverse of the X
        // handler's test.
        if (camera.transform.dotRight(coplanar) > 0f) delta *= -1f;
        if (camera.transform.dotRight(dir) < 0f) delta *= -1f;

        if (editor3DViewer.getSpace() == Panel3DView.AxisSpace.Local) {
            // Only the Z component of the rotation receives delta times unscaled frame time times
            // 180.
            gizmo.transform.rotate(0, 0, delta * Time.getUnscaledDeltaTime() * sens * staticSens * inversor, Transform.Space.Local);
        } else if (editor3DViewer.getSpace() == Panel3DView.AxisSpace.Global) {
            gizmo.transform.rotate(0, 0, delta * Time.getUnscaledDeltaTime() * sens * staticSens * inversor, Transform.Space.Global);
        }

        // Immediate hierarchy rebuild happens only for static or forced transforms.
        if (gizmo.transform.isStaticOrForced()) gizmo.transform.recalculateHierarchyMatricesImmediate();

        // Reports the rotation whether or not a branch above applied it.
        AnimationTimeLine.onObjectRotate(gizmo);
    }

    @Override
    public void setPosition(GameObject gizmo, GameObject camera, EditorCamera EditorCamera, GameObject selection) {
        selection.transform.getGlobalPosition(gizmo.transform.getPosition());

        if (editor3DViewer.getSpace() == Panel3DView.AxisSpace.Local) {
            // Local space uses the selection's right and up as the plane, its forward as the axis,
            // and its world rotation for the gizmo.
            selection.transform.right(tangentDir);
            selection.transform.up(bitangentDir);
            selection.transform.forward(dir);

            selection.transform.getGlobalRotation(gizmo.transform.getRotation());

        } else if (editor3DViewer.getSpace() == Panel3DView.AxisSpace.Global) {
            gizmo.transform.getRotation().setIdentity();

            // World X and Y span the plane and world Z is the axis.
            tangentDir.set(1f, 0, 0);
            bitangentDir.set(0, 1f, 0);
            dir.set(0, 0, 1f);

            gizmo.transform.getRotation().setIdentity();
        }

        // A camera 5 units away in perspective gives scale 1; orthographic uses 0.1 times the
        // ortho diameter.
        if (EditorCamera.getProjection() == Camera.Projection.Perspective) {
            float s = gizmo.transform.globalDistance(camera.transform);
            gizmo.transform.getScale().set((s) * .2f);

        } else {
            final float ortho_diameter = EditorCamera.ortho_diameter;
            gizmo.transform.getScale().set((ortho_diameter) * .1f);
        }
    }

}
