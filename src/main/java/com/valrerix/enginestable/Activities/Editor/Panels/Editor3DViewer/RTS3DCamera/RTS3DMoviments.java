package com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.RTS3DCamera;

import JAVARuntime.Component;

import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Components.EditorCamera;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Panel3DView;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Time;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Input.VOS.Touch;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

/**
 * Pans the camera rig. A two-finger slide (and, for an orthographic camera in OneFinger mode, a
 * one-finger drag) moves the viewer's selectedPosition across the view so the scene follows the
 * fingers (moveSens 10 = exactly); the rig's pivot then glides to selectedPosition. freeze stops
 * the pan along the screen's horizontal or vertical axis. A perspective pan is scaled by the
 * zoom's current distance, so the point under the fingers at the pivot's depth stays under them.
 */
public class RTS3DMoviments extends Component {

    public enum OrthographicMode {
        OneFinger, TwoFinger
    }

    public final RTS3DMovimentFreeze freeze = new RTS3DMovimentFreeze();

    private final RTS3DTwoFingerSlide twoFingerSlide;
    private final Panel3DView editor3DViewer;
    private final RTS3DZoom zoom;
    private final OrthographicMode orthographicMode;

    private final Vector2 slide = new Vector2();
    private final Vector3 right = new Vector3();
    private final Vector3 up = new Vector3();

    public RTS3DMoviments(RTS3DTwoFingerSlide twoFingerSlide, Panel3DView editor3DViewer, RTS3DZoom zoom) {
        this(twoFingerSlide, editor3DViewer, zoom, OrthographicMode.OneFinger);
    }

    public RTS3DMoviments(RTS3DTwoFingerSlide twoFingerSlide, Panel3DView editor3DViewer, RTS3DZoom zoom, OrthographicMode orthographicMode) {
        this.twoFingerSlide = twoFingerSlide;
        this.editor3DViewer = editor3DViewer;
        this.zoom = zoom;
        this.orthographicMode = orthographicMode;
    }

    @Override
    public void repeat() {
        GameObject object = getEngineComponent().gameObject;
        EditorCamera camera = editor3DViewer.sceneHierarchy.camera;
        if (object == null) return;

        if (camera != null && camera.gameObject != null && !editor3DViewer.isCameraFrozen()) {
            boolean orthographic = camera.getProjection() == Camera.Projection.Orthographic;
            boolean moving = false;

            if (twoFingerSlide.sliding) {
                slide.set(twoFingerSlide.slide.getX(), twoFingerSlide.slide.getY());
                moving = true;
            } else if (orthographic && orthographicMode == OrthographicMode.OneFinger) {
                Touch touch = editor3DViewer.getCameraTouch();
                if (touch != null) {
                    touch.getSlide(slide);
                    moving = true;
                }
            }

            if (moving) pan(camera, orthographic);
        }

        // The pivot glides to the selected position.
        float t = Mathf.clamp01(Panel3DView.settings.moveLerpSpeed * Time.getUnscaledDeltaTime());
        Vector3 position = object.transform.getPosition();
        Vector3 target = editor3DViewer.selectedPosition;
        position.set(Mathf.blend(position.x, target.x, t), Mathf.blend(position.y, target.y, t), Mathf.blend(position.z, target.z, t));
    }

    private void pan(EditorCamera camera, boolean orthographic) {
        float height = Math.max(1, editor3DViewer.getContentHPixels());
        float perPixel;
        if (orthographic) {
            perPixel = camera.ortho_diameter / height;
        } else {
            perPixel = (float) (2 * zoom.getCurrentZoom() * Math.tan(Math.toRadians(camera.fov / 2f))) / height;
        }
        perPixel *= Panel3DView.settings.moveSens / 10f;

        camera.gameObject.transform.right(right);
        camera.gameObject.transform.up(up);

        float dx = freeze.horizontal ? 0 : -slide.x * perPixel;
        float dy = freeze.vertical ? 0 : slide.y * perPixel;
        editor3DViewer.selectedPosition.addLocal(right.x * dx + up.x * dy, right.y * dx + up.y * dy, right.z * dx + up.z * dy);
    }
}
