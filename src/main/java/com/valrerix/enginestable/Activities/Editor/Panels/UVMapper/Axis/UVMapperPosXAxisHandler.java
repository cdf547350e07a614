/*
 * Drives the X arm of the UV mapper position gizmo. calculateSensibility turns a drag into a speed
 * along world right, and move reports it to the listener as an x-only delta. Each setPosition call
 * places the arm mesh at uvMapper.currentAxisPosition, points it along right and sizes it from the
 * camera. The handler moves nothing itself, and the mesh tracks only uvMapper.currentAxisPosition.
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

public class UVMapperPosXAxisHandler extends AxisHandler {

    private UVMapper uvMapper;
    private PositionAxisListener axisListener;
    /**
     * Reused by every setPosition call, so no quaternion is allocated per frame.
     */
    private final Quaternion rot = new Quaternion();
    public UVMapperPosXAxisHandler(UVMapper uvMapper, PositionAxisListener axisListener) {
        this.uvMapper = uvMapper;
        this.axisListener = axisListener;
    }

    @Override
    public void move(GameObject ignore, GameObject camera, Transform cameraTransform, Vector2 vector2) {
        float sensibility = calculateSensibility(vector2, camera, Vector3.right(), cameraTransform);

        // Multiplying by unscaled delta time makes the drag speed independent of frame rate and
        // unaffected by time scale.
        axisListener.onMove((sensibility) * Time.getUnscaledDeltaTime(), 0, 0);
    }

    @Override
    public void setPosition(GameObject axisMesh, GameObject camera, EditorCamera cameraComponent, GameObject camera2) {
        axisMesh.transform.getPosition().set(uvMapper.currentAxisPosition);
        rot.lookToLocal(Vector3.right());
        axisMesh.transform.getRotation().set(rot);

        if (cameraComponent.getProjection() == Camera.Projection.Perspective) {
            // In perspective the scale grows with distance, so the gizmo keeps a steady on-screen
            // size; at distance 10 the scale is 3.
            final float scale = axisMesh.transform.globalDistance(camera.transform) * 0.3f;
            axisMesh.transform.getScale().x = scale;
            axisMesh.transform.getScale().y = scale;
            axisMesh.transform.getScale().z = scale;
        } else {
            // In orthographic mode the scale is a fixed fraction of the view diameter; a diameter
            // of 10 gives a uniform scale of 2.
            final float scale = cameraComponent.ortho_diameter;
            axisMesh.transform.getScale().set(scale * 0.2f);
        }
    }
}
