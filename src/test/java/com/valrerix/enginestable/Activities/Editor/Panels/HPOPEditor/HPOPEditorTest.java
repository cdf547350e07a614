package com.valrerix.enginestable.Activities.Editor.Panels.HPOPEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.valrerix.enginestable.Activities.Editor.Editor3DFragment;
import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Activities.Editor.Interface.Areas.SplitArea;
import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EditorPanel;
import com.valrerix.enginestable.Activities.Editor.Interface.PanelsController;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Editor3DPanel;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Collider.Collider;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.HPOP.HPOP;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.HPOP.Utils.HPOPFile;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.Staticbody;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;
import com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.World.Instantiates.InstantiateDic;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

/**
 * Selecting an object with an HPOP puts its brush tools in the editor's top bar: the add brush
 * places instances where a touch in the 3D view meets a collider, the remove brush takes them off
 * again, and the settings button floats the HPOP editor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class HPOPEditorTest {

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

    private void framesUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            frames(1);
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private View tool(String icon) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, icon, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return views.get(0);
    }

    /**
     * A short drag: a tap alone would pick the object under the finger instead.
     */
    private void stroke(Rect rect) {
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            long t = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(t, t, actions[i], rect.centerX() + i * 15, rect.centerY(), 0);
            activity.dispatchTouchEvent(event);
            event.recycle();
            frames(2);
        }
    }

    @Test
    public void brushesPaintAndEraseInstancesAndTheSettingsButtonOpensTheEditor() throws Exception {
        activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        Core.swapProject("Hpop");
        Core.onSurfaceCreated(gl, null, activity, W, H);
        Core.onSurfaceChanged(W, H);
        framesUntil(WorldController::isLoaded);
        frames(3);
        activity.findViewById(R.id.lite).performClick();
        Editor3DPanel panel = find(totalArea());

        GameObject ground = new GameObject(new Transform("Ground", new Vector3(), new Quaternion(), new Vector3(30, 1, 30), Transform.State.DYNAMIC));
        ground.addComponent(new Collider());
        ground.getObjectPhysics().setPhysicsController(new Staticbody());
        assertTrue(HPOPFile.saveAll(new HPOPFile(), "Files/Grass.hpop", activity));
        GameObject grass = new GameObject("Grass");
        HPOP hpop = new HPOP(new ModelRenderer("Engine/Primitives/Models/cube.obj", true), "Files/Grass.hpop");
        grass.addComponent(hpop);
        WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(ground, null));
        WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(grass, null));
        framesUntil(() -> hpop.hpopFile != null);
        Core.eventListeners.selectGameObject(grass);
        panel.centerView(new Vector3(), 60f);
        frames(5);

        tool("hpop_add").performClick();
        assertEquals(HPOP.EditType.Add, hpop.editType);
        Rect rect = new Rect(panel.getContentViewRect());
        stroke(rect);
        framesUntil(() -> hpop.getHpos().size() > 0);

        tool("hpop_remove").performClick();
        stroke(rect);
        framesUntil(() -> hpop.getHpos().isEmpty());

        tool("terrain_config_v1").performClick();
        frames(3);
        ArrayList<View> titles = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(titles, "HPOP Editor", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(titles.size() > 0);

        // Unselecting takes the tools off the top bar.
        Core.eventListeners.selectGameObject(null);
        frames(2);
        ArrayList<View> left = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(left, "hpop_add", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertTrue(left.isEmpty());
    }

    private static SplitArea totalArea() throws ReflectiveOperationException {
        Field total = PanelsController.class.getDeclaredField("totalArea");
        total.setAccessible(true);
        return (SplitArea) total.get(Editor3DFragment.staticCalls.getPanelsController());
    }

    private static Editor3DPanel find(SplitArea area) {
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
}
