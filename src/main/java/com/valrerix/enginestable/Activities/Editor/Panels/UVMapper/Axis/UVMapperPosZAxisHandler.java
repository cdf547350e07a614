/*
 * Drives the Z arm of the UV mapper position gizmo. calculateSensibility converts a drag into a
 * speed along world forward, and move sends it to the listener as a z-only delta. On every
 * setPosition call the arm mesh is placed at uvMapper.currentAxisPosition, aimed along forward and
 * scaled from the camera. The handler moves nothing on its own, and the mesh tracks only
 * uvMapper.currentAxisPosition.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.UVMapper.Axis;

import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Axis.Handlers.AxisHandler;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Components.EditorCamera;
import com.valrerix.enginestable.Activities.Editor.Panels.UVMapper.UVMapper;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;
import com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion;
import com.valrerix.enginestable.Engines.Engine.Time;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;

public class UVMapperPosZAxisHandler extends AxisHandler {

    private UVMapper uvMapper;
    private PositionAxisListener axisListener;
    /**
     * A single quaternion reused on each placement, which avoids allocating one per frame.
     */
    private final Quaternion rot = new Quaternion();
    public UVMapperPosZAxisHandler(UVMapper uvMapper, PositionAxisListener axisListener) {
        this.uvMapper = uvMapper;
        this.axisListener = axisListener;
    }

    @Override
    public void move(GameObject ignore, GameObject camera, Transform cameraTransform, Vector2 vector2) {
        float sensibility = calculateSensibility(vector2, camera, Vector3.forward(), cameraTransform);

        // Unscaled delta time makes the z delta independent of frame rate and of any time scale
        // applied to the game.
        axisListener.onMove(0, 0, (sensibility) * Time.getUnscaledDeltaTime());
    }

    @Override
    public void setPosition(GameObject axisMesh, GameObject camera, EditorCamera cameraComponent, GameObject camera2) {
        axisMesh.transform.getPosition().set(uvMapper.currentAxisPosition);
        rot.lookToLocal(Vector3.forward());
        axisMesh.transform.getRotation().set(rot);

        if (cameraComponent.getProjection() == Camera.Projection.Perspective) {
            // In perspective the scale is proportional to camera distance, which keeps the arm the
            // same size on screen; a distance of 10 gives a scale of 3.
            final float scale = axisMesh.transform.globalDistance(camera.transform) * 0.3f;
            axisMesh.transform.getScale().x = scale;
            axisMesh.transform.getScale().y = scale;
            axisMesh.transform.getScale().z = scale;
        } else {
            // In orthographic mode distance does not matter, and the scale is a fifth of the view
            // diameter; a diameter of 10 gives a scale of 2.
            final float scale = cameraComponent.ortho_diameter;
            axisMesh.transform.getScale().set(scale * 0.2f);
        }
    }
}
