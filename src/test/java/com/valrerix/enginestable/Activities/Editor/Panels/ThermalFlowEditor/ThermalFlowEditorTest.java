package com.valrerix.enginestable.Activities.Editor.Panels.ThermalFlowEditor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrerix.enginestable.Activities.Editor.Editor3DFragment;
import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Activities.Editor.Interface.Areas.SplitArea;
import com.valrerix.enginestable.Activities.Editor.Interface.Intents.OpenFileIntent;
import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EditorPanel;
import com.valrerix.enginestable.Activities.Editor.Interface.PanelsController;
import com.valrerix.enginestable.Core.Components.JCompiler.JCompiler;
import com.valrerix.enginestable.Core.Components.JCompiler.JavaMetaInfo;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Laser.RayDirection;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.R;

import org.ValreRix.ThermalFlow.Dropdowns.AddBlockDropDown;
import org.ValreRix.ThermalFlow.Connections.ConnectablePoint;
import org.ValreRix.ThermalFlow.EditorListener;
import org.ValreRix.ThermalFlow.Elements.EndPoints.BranchElement;
import org.ValreRix.ThermalFlow.Elements.FlowElement;
import org.ValreRix.ThermalFlow.ThermalFlowScript;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BiPredicate;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

/**
 * From the app's start: a ThermalFlow script sent by the Files panel opens in the ThermalFlow
 * editor, "Add element" places a block and "Variables" creates a variable, blocks are dragged and
 * their dots connected and disconnected by touch, and save writes the script to the file and
 * compiles the Java that it turns into. Frames run on their own thread, as a device's GL thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ThermalFlowEditorTest {

    private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class},
            (proxy, method, args) -> method.getReturnType() == String.class ? "" : null);

    private EditorActivity activity;

    // The GL thread of a device: the engine runs its frames there, apart from the UI thread.
    private final ExecutorService glThread = Executors.newSingleThreadExecutor();

    private void onGlThread(Runnable callback) throws Exception {
        glThread.submit(callback).get();
    }

    private void frameUntil(BooleanSupplier condition) throws Exception {
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end && !condition.getAsBoolean(); ) {
            onGlThread(() -> Core.onDrawFrame(1280, 800, gl, null, activity));
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    private View panelView;

    /**
     * Opens a new script in the editor as the Files panel does and places a Branch block from "Add
     * element"; returns the editor.
     */
    private ThermalFlowEditor openWithABranch(String path) throws Exception {
        activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        Core.swapProject("Flows");
        onGlThread(() -> {
            Core.onSurfaceCreated(gl, null, activity, 1280, 800);
            Core.onSurfaceChanged(1280, 800);
        });
        frameUntil(WorldController::isLoaded);
        // The renderer chooser floats over the editor until a renderer is picked.
        frameUntil(() -> activity.findViewById(R.id.lite) != null);
        activity.findViewById(R.id.lite).performClick();

        Core.classExporter.exportJson(path, new ThermalFlowScript().serialize(activity), activity);
        Editor3DFragment.staticCalls.getPanelsController().sendIntent(new OpenFileIntent(path));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        panelView = (View) activity.findViewById(R.id.loadingProgress).getParent();
        frameUntil(() -> !AddBlockDropDown.isLoading.get());

        addBranch();

        Field total = PanelsController.class.getDeclaredField("totalArea");
        total.setAccessible(true);
        return find((SplitArea) total.get(Editor3DFragment.staticCalls.getPanelsController()));
    }

    private void addBranch() throws Exception {
        panelView.findViewById(R.id.add).performClick();
        frameUntil(() -> find(activity.getWindow().getDecorView(), "Branch") != null);
        find(activity.getWindow().getDecorView(), "Branch").performClick();
        int[] frames = {0};
        frameUntil(() -> find(activity.getWindow().getDecorView(), "Branch") == null && frames[0]++ > 10);
    }

    private static ThermalFlowEditor find(SplitArea area) {
        if (area == null) return null;
        if (area.isLeaf()) {
            for (int i = 0; i < area.getPanelArea().panelCount(); i++) {
                EditorPanel p = area.getPanelArea().panelAt(i).getEditorPanel();
                if (p instanceof ThermalFlowEditor) return (ThermalFlowEditor) p;
            }
            return null;
        }
        ThermalFlowEditor first = find(area.getFirst());
        return first != null ? first : find(area.getSecond());
    }

    @Test
    public void aBlockAndAVariableAddedInTheEditorAreSavedAndTheScriptCompiles() throws Exception {
        String path = "Files/Flow.thf";
        openWithABranch(path);
        panelView.findViewById(R.id.vars).performClick();
        frameUntil(() -> find(activity.getWindow().getDecorView(), "Create new") != null);
        find(activity.getWindow().getDecorView(), "Create new").performClick();
        int[] frames = {0};
        frameUntil(() -> frames[0]++ > 10);

        panelView.findViewById(R.id.save).performClick();
        frameUntil(() -> Core.classExporter.loadJson(path, activity).contains("BranchElement"));
        frameUntil(() -> {
            JavaMetaInfo m = Core.jCompiler.findClass("Flow");
            return m != null && (m.compiled || m.compileErrors) && !JCompiler.isCompiling();
        });
        JavaMetaInfo meta = Core.jCompiler.findClass("Flow");
        assertTrue(String.valueOf(meta.compilerOutputs), meta.compiled);
        String java = new String(Files.readAllBytes(new File(meta.meta, "Flow.java").toPath()), StandardCharsets.UTF_8);
        assertTrue(java, java.contains("float Variable"));
    }

    @Test
    public void blocksMoveByTheirTopBarAndDotsConnectAndDisconnectByTouch() throws Exception {
        String path = "Files/Wire.thf";
        ThermalFlowEditor editor = openWithABranch(path);
        EditorListener listener = listener(editor);
        BranchElement first = (BranchElement) listener.getScript().elementAt(0);
        Rect rect = new Rect(editor.getContentViewRect());
        float[] bar = onScreen(editor, (x, y) -> first.isCoordinateInsideSlideableArea(x, y, 0));
        float startY = first.position.y;
        drag(bar, new float[]{bar[0], bar[1] + rect.height() / 3f});
        assertTrue(startY - first.position.y > 1);
        addBranch();
        BranchElement second = (BranchElement) listener.getScript().elementAt(1);

        ConnectablePoint out = listener.findConnectablePoint(first.outTrueFlowGUID);
        ConnectablePoint in = listener.findConnectablePoint(second.inFlowGUID);
        drag(onScreen(editor, inside(out)), onScreen(editor, inside(in)));
        assertNotNull(listener.getScript().findConnectionInAnyDirection(out, in));
        panelView.findViewById(R.id.save).performClick();
        String saved = Core.classExporter.loadJson(path, activity);
        assertTrue(saved.contains("\"y\":" + first.position.y));
        assertTrue(saved.substring(saved.indexOf("serializedConnectionsArray")).contains(second.inFlowGUID.toString()));

        drag(onScreen(editor, inside(in)), new float[]{rect.left + 2, rect.top + 2});
        assertNull(listener.getScript().findConnectionInAnyDirection(out, in));
    }

    private static EditorListener listener(ThermalFlowEditor editor) throws Exception {
        Field field = ThermalFlowEditor.class.getDeclaredField("editorListener");
        field.setAccessible(true);
        return (EditorListener) field.get(editor);
    }

    private static BiPredicate<Float, Float> inside(ConnectablePoint p) {
        return (x, y) -> x >= p.getX() && x <= p.getX() + p.getW() && y >= p.getY() && y <= p.getY() + p.getH();
    }

    /**
     * A screen point of the panel whose world position (through the editor's camera, as its touch
     * control computes it) passes the test.
     */
    private static float[] onScreen(ThermalFlowEditor editor, BiPredicate<Float, Float> world) {
        Rect rect = new Rect(editor.getContentViewRect());
        Vector2 local = new Vector2();
        RayDirection ray = new RayDirection();
        for (int y = 0; y < rect.height(); y += 2) {
            for (int x = 0; x < rect.width(); x += 2) {
                local.set(x, y);
                editor.sceneHierarchy.camera.screenPointToWorldRay(local, ray);
                if (world.test(ray.origin.x + ray.dir.x, ray.origin.y + ray.dir.y)) return new float[]{rect.left + x, rect.top + y};
            }
        }
        throw new AssertionError("not in the panel");
    }

    private void drag(float[] from, float[] to) throws Exception {
        touch(MotionEvent.ACTION_DOWN, from[0], from[1]);
        for (int i = 1; i <= 5; i++) touch(MotionEvent.ACTION_MOVE, from[0] + (to[0] - from[0]) * i / 5, from[1] + (to[1] - from[1]) * i / 5);
        touch(MotionEvent.ACTION_UP, to[0], to[1]);
    }

    private void touch(int action, float x, float y) throws Exception {
        long t = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
        int[] frames = {0};
        frameUntil(() -> frames[0]++ > 2);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
