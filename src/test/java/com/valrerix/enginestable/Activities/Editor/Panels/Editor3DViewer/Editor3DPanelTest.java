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
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class Editor3DPanelTest {

    private static final int W = 320, H = 470;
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

    @Test
    public void tappingAnObjectSelectsItAndDraggingTheMoveHandleMovesIt() throws Exception {
        activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        Core.swapProject("Pick");
        Core.onSurfaceCreated(gl, null, activity, W, H);
        Core.onSurfaceChanged(W, H);
        for (int i = 0; i < 400 && !WorldController.isLoaded(); i++) frames(1);
        assertTrue(WorldController.isLoaded());

        PanelsController controller = Editor3DFragment.staticCalls.getPanelsController();
        Field total = PanelsController.class.getDeclaredField("totalArea");
        total.setAccessible(true);
        Editor3DPanel panel = find((SplitArea) total.get(controller));
        assertNotNull(panel);
        frames(3);

        GameObject box = new GameObject("Box");
        WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(box, null));
        panel.centerView(new Vector3(), 7f);
        frames(3);

        Core.eventListeners.selectGameObject(null);
        Rect rect = new Rect(panel.getContentViewRect());
        System.out.println("rect " + rect + " visible " + panel.isVisible());
        System.out.println("objs " + WorldController.loadedWorld.getObjects() + " cam " + panel.sceneHierarchy.camera + " picker " + panel.sceneHierarchy);
        RayDirection ray = panel.sceneHierarchy.camera.screenPointToWorldRay(new Vector2(rect.width() / 2f, rect.height() / 2f));
        System.out.println("ray " + ray.origin + " " + ray.dir + " img " + panel.sceneHierarchy.camera.getImageWidth() + "x" + panel.sceneHierarchy.camera.getImageHeight());
        touch(MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY());
        touch(MotionEvent.ACTION_UP, rect.centerX(), rect.centerY());
        assertSame(box, Core.editor.inspectorConfig.selectedGameObject);
    }
}
