package com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.RTS3DCamera;

import JAVARuntime.Component;

import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Components.EditorCamera;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Panel3DView;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.Laser.Laser;
import com.valrerix.enginestable.Engines.Engine.Laser.LaserHit;
import com.valrerix.enginestable.Engines.Engine.Laser.Ray;
import com.valrerix.enginestable.Engines.Engine.Laser.RayDirection;
import com.valrerix.enginestable.Engines.Engine.Time;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

/**
 * Pinch zoom of an editor camera rig. Spreading the fingers lowers the viewer's cameraZoom (closer),
 * pinching raises it, within minZoom..maxZoom; the applied zoom follows it smoothly. In Default
 * mode the camera sits cameraZoom behind the rig's pivot (an orthographic camera uses it as its
 * diameter); in JustOrthographic mode the camera stays at justOrthographicZoomLocation and only
 * its orthographic diameter changes.
 */
public class RTS3DZoom extends Component {

    public enum ZoomMode {
        Default, JustOrthographic
    }

    public float minZoom = 0.5f;
    public float maxZoom = 10000f;
    public float justOrthographicZoomLocation = -7;
    public final RTS3DZoomLaserOptions laserOptions = new RTS3DZoomLaserOptions();

    private final RTS3DPinch pinch;
    private final Panel3DView editor3DViewer;
    private final ZoomMode zoomMode;
    private float currentZoom;
    private final Laser laser = new Laser();

    public RTS3DZoom(RTS3DPinch pinch, Panel3DView editor3DViewer) {
        this(pinch, editor3DViewer, ZoomMode.Default);
    }

    public RTS3DZoom(RTS3DPinch pinch, Panel3DView editor3DViewer, ZoomMode zoomMode) {
        this.pinch = pinch;
        this.editor3DViewer = editor3DViewer;
        this.zoomMode = zoomMode;
        this.currentZoom = editor3DViewer.cameraZoom;
    }

    /**
     * Jumps to the viewer's zoom at once, with no smoothing.
     */
    public void stepLerp() {
        editor3DViewer.cameraZoom = Mathf.clamp(minZoom, editor3DViewer.cameraZoom, maxZoom);
        currentZoom = editor3DViewer.cameraZoom;
        apply();
    }

    /**
     * The zoom the camera has now, which trails the viewer's cameraZoom while it glides.
     */
    public float getCurrentZoom() {
        return currentZoom;
    }

    @Override
    public void repeat() {
        if (pinch.sliding && pinch.factor != 0 && !editor3DViewer.isCameraFrozen()) {
            editor3DViewer.cameraZoom *= 1f - pinch.factor * Panel3DView.settings.zoomSens * 0.02f;
        }
        editor3DViewer.cameraZoom = Mathf.clamp(minZoom, editor3DViewer.cameraZoom, maxZoom);

        final float dt = Time.getUnscaledDeltaTime();
        currentZoom = Mathf.blend(currentZoom, editor3DViewer.cameraZoom, Panel3DView.settings.zoomLerpSpeed * dt);
        if (laserOptions.enableCameraCollision) collide(dt);
        apply();
    }

    /**
     * With camera collision on, every delay seconds a ray from the pivot towards the camera
     * shortens the zoom to the first collider it meets.
     */
    private void collide(float dt) {
        laserOptions.setTimer(laserOptions.getTimer() + dt);
        if (laserOptions.getTimer() < laserOptions.delay) return;
        laserOptions.setTimer(0);

        final EditorCamera camera = editor3DViewer.sceneHierarchy.camera;
        if (camera == null || camera.gameObject == null) return;
        Vector3 origin = new Vector3(editor3DViewer.selectedPosition);
        Vector3 dir = camera.gameObject.transform.getGlobalPosition().sub(origin);
        dir.normalizeLocal();
        LaserHit hit = laser.traceColliders(new Ray(new RayDirection(origin, dir), currentZoom));
        if (hit != null && hit.point != null) {
            currentZoom = Math.max(laserOptions.minDistanceFromCenter, Math.min(currentZoom, hit.getDistance()));
        }
    }

    private void apply() {
        final EditorCamera camera = editor3DViewer.sceneHierarchy.camera;
        if (camera == null || camera.gameObject == null) return;

        if (zoomMode == ZoomMode.JustOrthographic) {
            camera.gameObject.transform.getPosition().setZ(justOrthographicZoomLocation);
            camera.ortho_diameter = currentZoom;
        } else {
            camera.gameObject.transform.getPosition().setZ(-currentZoom);
            if (camera.getProjection() == Camera.Projection.Orthographic) camera.ortho_diameter = currentZoom;
        }
    }
}
