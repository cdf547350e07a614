package com.valrerix.enginestable.Activities.Editor.Panels;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;

import com.valrerix.enginestable.Activities.Editor.Editor3DFragment;
import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Activities.Editor.Interface.Areas.SplitArea;
import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EditorPanel;
import com.valrerix.enginestable.Activities.Editor.Interface.PanelsController;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

/**
 * The editor as the app starts it, with GL frames driven as the renderer would (for tests run
 * with the qualifiers w1280dp-h800dp-land); panels are opened from an area's panels menu. Frames
 * run on the test's thread, or, for jobs that hand work between the engine and the UI thread, on
 * a GL thread of their own as on a device.
 */
public class EditorSession {

    public static final int W = 1280, H = 800;
    private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class},
            (proxy, method, args) -> method.getReturnType() == String.class ? "" : null);
    private final ExecutorService glThread;
    public final EditorActivity activity;

    public EditorSession(String project) throws InterruptedException {
        this(project, false);
    }

    public EditorSession(String project, boolean ownGLThread) throws InterruptedException {
        glThread = ownGLThread ? Executors.newSingleThreadExecutor() : null;
        activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        Core.swapProject(project);
        onGL(() -> {
            Core.onSurfaceCreated(gl, null, activity, W, H);
            Core.onSurfaceChanged(W, H);
        });
        framesUntil(WorldController::isLoaded);
        frames(3);
        activity.findViewById(R.id.lite).performClick();
        frames(2);
    }

    public void frames(int n) {
        for (int i = 0; i < n; i++) {
            onGL(() -> Core.onDrawFrame(W, H, gl, null, activity));
            ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS);
        }
    }

    private void onGL(Runnable work) {
        if (glThread == null) {
            work.run();
            return;
        }
        try {
            glThread.submit(work).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public void framesUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            frames(1);
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Picks the titled item of a popup menu, as a tap on it does. */
    public static void pick(PopupMenu popup, String title) {
        Menu menu = popup.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.equals(String.valueOf(item.getTitle()))) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Opens the named panel from the first area's "add panel" menu. */
    public <T extends EditorPanel> T openPanel(String name, Class<T> type) {
        activity.findViewById(R.id.addPanel).performClick();
        pick(ShadowPopupMenu.getLatestPopupMenu(), name);
        frames(3);
        T panel = find(type);
        assertTrue(name + " opened", panel != null);
        return panel;
    }

    /** The shown panel of that type in the editor's areas, or null. */
    public static <T extends EditorPanel> T find(Class<T> type) {
        try {
            Field total = PanelsController.class.getDeclaredField("totalArea");
            total.setAccessible(true);
            return find((SplitArea) total.get(Editor3DFragment.staticCalls.getPanelsController()), type);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static <T extends EditorPanel> T find(SplitArea area, Class<T> type) {
        if (area == null) return null;
        if (area.isLeaf()) {
            for (int i = 0; i < area.getPanelArea().panelCount(); i++) {
                EditorPanel p = area.getPanelArea().panelAt(i).getEditorPanel();
                if (type.isInstance(p) && p.isVisible()) return type.cast(p);
            }
            return null;
        }
        T first = find(area.getFirst(), type);
        return first != null ? first : find(area.getSecond(), type);
    }

    /** Sends the view one touch at (x, y). */
    public static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    public static void layout(View view, int w, int h) {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
    }
}
