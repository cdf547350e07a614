package com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.valrerix.enginestable.Activities.Editor.Editor3DFragment;
import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Activities.Editor.Interface.Areas.SplitArea;
import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EditorPanel;
import com.valrerix.enginestable.Activities.Editor.Interface.PanelsController;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Engines.Engine.Laser.RayDirection;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.World.Instantiates.InstantiateDic;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class Editor3DPanelTest {

    private static final int W = 1280, H = 800;
    private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class},
            (proxy, method, args) -> method.getReturnType() == String.class ? "" : null);
    private EditorActivity activity;

    private void frames(int n) {
        for (int i = 0; i < n; i++) {
            Core.onDrawFrame(W, H, gl, null, activity);
            ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS);
        }
    }

    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
        frames(2);
    }

    static Editor3DPanel find(SplitArea area) {
        if (area == null) return null;
        if (area.isLeaf()) {
            for (int i = 0; i < area.getPanelArea().panelCount(); i++) {
                EditorPanel p = area.getPanelArea().panelAt(i).getEditorPanel();
                if (p instanceof Editor3DPanel) return (Editor3DPanel) p;
            }
            return null;
        }
        Editor3DPanel first = find(area.getFirst());
        return first != null ? first : find(area.getSecond());
    }

    private Editor3DPanel openEditor() throws Exception {
        activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        Core.swapProject("Pick");
        Core.onSurfaceCreated(gl, null, activity, W, H);
        Core.onSurfaceChanged(W, H);
        for (int i = 0; i < 400 && !WorldController.isLoaded(); i++) frames(1);
        assertTrue(WorldController.isLoaded());
        frames(3);
        // The renderer chooser floats over the editor until a renderer is picked.
        activity.findViewById(R.id.lite).performClick();

        PanelsController controller = Editor3DFragment.staticCalls.getPanelsController();
        Field total = PanelsController.class.getDeclaredField("totalArea");
        total.setAccessible(true);
        Editor3DPanel panel = find((SplitArea) total.get(controller));
        assertNotNull(panel);
        frames(3);
        return panel;
    }

    private static MotionEvent twoFingers(int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[0].id = 0;
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = x0;
        coords[0].y = y0;
        coords[1].x = x1;
        coords[1].y = y1;
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private void send(MotionEvent event) {
        activity.dispatchTouchEvent(event);
        event.recycle();
        frames(2);
    }

    @Test
    public void oneFingerDragOrbitsTheCameraAndPinchZooms() throws Exception {
        Editor3DPanel panel = openEditor();
        Core.eventListeners.selectGameObject(null);
        Rect rect = new Rect(panel.getContentViewRect());
        float yaw = panel.sceneHierarchy.cameraParent.transform.getRotation().getEulerY();
        float x = rect.centerX(), y = rect.centerY() + rect.height() / 4f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 5; i++) touch(MotionEvent.ACTION_MOVE, x + i * 20, y);
        touch(MotionEvent.ACTION_UP, x + 100, y);
        frames(10);
        assertTrue(Math.abs(panel.sceneHierarchy.cameraParent.transform.getRotation().getEulerY() - yaw) > 1f);

        float zoom = panel.cameraZoom;
        touch(MotionEvent.ACTION_DOWN, x - 20, y);
        send(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 20, y, x + 20, y));
        for (int i = 1; i <= 5; i++) send(twoFingers(MotionEvent.ACTION_MOVE, x - 20 - i * 15, y, x + 20 + i * 15, y));
        send(twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 95, y, x + 95, y));
        touch(MotionEvent.ACTION_UP, x - 95, y);
        assertTrue("zoom " + zoom + " -> " + panel.cameraZoom, panel.cameraZoom < zoom);
    }

    @Test
    public void tappingAnObjectSelectsItAndDraggingTheMoveHandleMovesIt() throws Exception {
        Editor3DPanel panel = openEditor();
        frames(3);

        GameObject box = new GameObject("Box");
        WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(box, null));
        panel.centerView(new Vector3(), 7f);
        frames(3);

        Core.eventListeners.selectGameObject(null);
        Rect rect = new Rect(panel.getContentViewRect());
        touch(MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY());
        touch(MotionEvent.ACTION_UP, rect.centerX(), rect.centerY());
        assertSame(box, Core.editor.inspectorConfig.selectedGameObject);

        // The X move handle lies along +X from the box: hold it where a ray from the camera passes it.
        panel.setAxis(Panel3DView.AxisType.Position, false, true);
        frames(2);
        Vector2 onHandle = pointOn(panel, new Vector3(1.2f, 0, 0), rect);
        float x = rect.left + onHandle.x, y = rect.top + onHandle.y;
        touch(MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 5; i++) touch(MotionEvent.ACTION_MOVE, x + i * 10, y);
        touch(MotionEvent.ACTION_UP, x + 50, y);
        assertTrue(box.transform.getPosition().x > 0.1f);
        assertSame(box, Core.editor.inspectorConfig.selectedGameObject);
    }

    /**
     * The pixel of the viewer whose camera ray passes nearest to the point.
     */
    private static Vector2 pointOn(Panel3DView panel, Vector3 point, Rect rect) {
        Vector2 best = new Vector2(), pixel = new Vector2();
        float bestDistance = Float.MAX_VALUE;
        for (int px = 0; px < rect.width(); px++) {
            for (int py = 0; py < rect.height(); py++) {
                pixel.set(px, py);
                RayDirection ray = panel.sceneHierarchy.camera.screenPointToWorldRay(pixel);
                Vector3 to = new Vector3(point.x - ray.origin.x, point.y - ray.origin.y, point.z - ray.origin.z);
                float along = to.dot(ray.dir);
                float distance = to.dot(to) - along * along;
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best.set(px, py);
                }
            }
        }
        return best;
    }
}
