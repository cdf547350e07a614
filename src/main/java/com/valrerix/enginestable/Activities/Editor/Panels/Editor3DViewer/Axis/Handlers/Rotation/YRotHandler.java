/*
 * Rotates the gizmo about its Y axis from pointer drags, sharing state between two calls through
 * the axis fields. setPosition moves and sizes the gizmo at the selection and records the Y
 * rotation axis plus the X and Z plane axes, in local or world terms. move turns those stored axes
 * and the camera's view into a drag direction and a signed delta, then applies the turn and
 * notifies the animation timeline.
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

public class YRotHandler extends AxisHandler {

    private static final float sens = 180;
    private static final float inversor = 1;
    private static final float gScaleFactor = 1f;

    /**
     * Y rotation axis; only its sign against the camera's up vector matters in move.
     */
    private final Vector3 dir = new Vector3();
    private final Vector3 tangentDir = new Vector3();
    private final Vector3 bitangentDir = new Vector3();
    private final Vector3 cameraForward = new Vector3();
    private final Vector3 coplanar = new Vector3();
    private final Vector2 screenNormal = new Vector2();

    @Override
    public void move(GameObject gizmo, GameObject camera, Transform y, Vector2 screenPos) {
        float sens = YRotHandler.sens;

        camera.transform.forward(cameraForward);
        final float dA = tangentDir.dot(cameraForward);
        final float dB = bitangentDir.dot(cameraForward);

        boolean fallback = false;

        // Same-sign leans above 0.3 in size choose tangent minus bitangent, whose dot with the
        // view is dA minus dB, smaller than the sum's dA plus dB; mixed signs or weak leans fall
        // back to the sum. Example: dA -0.6, dB -0.4 takes the difference; dA -0.6, dB 0.2 takes
        // the sum.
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


        // The drag direction is normalized first, so only its orientation feeds the delta.
        float delta = calculateSensibility(screenPos, camera, coplanar, y, false);
        float staticSens = 1f;

        screenNormal.set(50, 50);

        if (camera.transform.dotRight(coplanar) > 0f) delta *= -1f;
        // Unlike the X handler, this test is against the camera's up and flips when the dot is
        // negative.
        if (camera.transform.dotUp(dir) < 0f) delta *= -1f;

        if (editor3DViewer.getSpace() == Panel3DView.AxisSpace.Local) {
            // With staticSens and inversor at 1, a delta of 1 over a 0.01 s frame turns 1.8 units
            // about Y.
            gizmo.transform.rotate(0, delta * Time.getUnscaledDeltaTime() * sens * staticSens * inversor, 0, Transform.Space.Local);
        } else if (editor3DViewer.getSpace() == Panel3DView.AxisSpace.Global) {
            gizmo.transform.rotate(0, delta * Time.getUnscaledDeltaTime() * sens * staticSens * inversor, 0, Transform.Space.Global);
        }

        if (gizmo.transform.isStaticOrForced()) gizmo.transform.recalculateHierarchyMatricesImmediate();

        // Runs on every call, even when the space matched neither branch and nothing rotated.
        AnimationTimeLine.onObjectRotate(gizmo);
    }

    @Override
    public void setPosition(GameObject gizmo, GameObject camera, EditorCamera EditorCamera, GameObject selection) {
        selection.transform.getGlobalPosition(gizmo.transform.getPosition());

        if (editor3DViewer.getSpace() == Panel3DView.AxisSpace.Local) {
            // In local space the selection's right and forward span the plane, its up is the axis,
            // and the gizmo copies its world rotation.
            selection.transform.right(tangentDir);
            selection.transform.forward(bitangentDir);
            selection.transform.up(dir);

            selection.transform.getGlobalRotation(gizmo.transform.getRotation());

        } else if (editor3DViewer.getSpace() == Panel3DView.AxisSpace.Global) {
            gizmo.transform.getRotation().setIdentity();

            // World X and Z span the plane and world Y is the axis.
            tangentDir.set(1f, 0, 0);
            bitangentDir.set(0, 0, 1f);
            dir.set(0, 1f, 0);

            gizmo.transform.getRotation().setIdentity();
        }

        // Perspective scale is 0.2 times the gizmo-to-camera distance; orthographic scale is 0.1
        // times the ortho diameter, so 30 gives 3.
        if (EditorCamera.getProjection() == Camera.Projection.Perspective) {
            float s = gizmo.transform.globalDistance(camera.transform);
            gizmo.transform.getScale().set((s) * .2f);

        } else {
            final float ortho_diameter = EditorCamera.ortho_diameter;
            gizmo.transform.getScale().set((ortho_diameter) * .1f);
        }
    }

}
