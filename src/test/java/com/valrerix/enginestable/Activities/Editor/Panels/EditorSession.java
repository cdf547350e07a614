package com.valrerix.enginestable.Activities.Editor.Panels;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import java.util.ArrayList;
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
    private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class},
            (proxy, method, args) -> method.getReturnType() == String.class ? "" : null);
    private final ExecutorService glThread;
    public final EditorActivity activity;

    public EditorSession(String project) throws InterruptedException {
        this(project, false);
    }

    public EditorSession(String project, boolean ownGLThread) throws InterruptedException {
        this(project, ownGLThread, 300, 10, 2);
    }

    /**
     * Waits at most loadFrames frames, loadSleep ms apart, for the world to load, and runs
     * framesAfterLite frames once the renderer is chosen.
     */
    public EditorSession(String project, boolean ownGLThread, int loadFrames, int loadSleep, int framesAfterLite) throws InterruptedException {
        glThread = ownGLThread ? Executors.newSingleThreadExecutor() : null;
        activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        Core.swapProject(project);
        onGL(() -> {
            Core.onSurfaceCreated(GL, null, activity, W, H);
            Core.onSurfaceChanged(W, H);
        });
        framesUntil(WorldController::isLoaded, loadFrames, loadSleep);
        frames(3);
        activity.findViewById(R.id.lite).performClick();
        frames(framesAfterLite);
    }

    public void frames(int n) {
        for (int i = 0; i < n; i++) {
            onGL(() -> Core.onDrawFrame(W, H, GL, null, activity));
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
        framesUntil(condition, 300, 10);
    }

    /** Runs frames, sleep ms apart, until the condition holds, at most max of them. */
    public void framesUntil(BooleanSupplier condition, int max, int sleep) throws InterruptedException {
        for (int i = 0; i < max && !condition.getAsBoolean(); i++) {
            frames(1);
            if (sleep > 0) Thread.sleep(sleep);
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
        return openPanel(activity.findViewById(R.id.addPanel), name, type);
    }

    /** Opens the named panel from that "add panel" button's menu. */
    public <T extends EditorPanel> T openPanel(View addPanel, String name, Class<T> type) {
        addPanel.performClick();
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

    /** The first view of the editor's window with this content description (a tool's icon name). */
    public View tool(String icon) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, icon, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return views.get(0);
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

    /**
     * Drives engine frames at 640 by 480 on the test's thread, as the GL renderer does, until the
     * condition holds (for an editor started without this session).
     */
    public static void framesUntil(EditorActivity activity, BooleanSupplier condition) throws InterruptedException {
        Core.onSurfaceCreated(GL, null, activity, 640, 480);
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Core.onDrawFrame(640, 480, GL, null, activity);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The item of the menu or its submenus with this title, or null. */
    public static MenuItem item(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem m = menu.getItem(i);
            if (title.contentEquals(m.getTitle())) return m;
            if (m.hasSubMenu() && item(m.getSubMenu(), title) != null) return item(m.getSubMenu(), title);
        }
        return null;
    }

    /** The first view of that type under root (root included) that shows this text, or null. */
    public static View find(View root, Class<?> type, String text) {
        if (type.isInstance(root) && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list's row that shows this text, the list laid out 600 by 2000 as on screen; null when none does. */
    public static View row(RecyclerView list, String text) {
        layout(list, 600, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), TextView.class, text) != null) return list.getChildAt(i);
        }
        return null;
    }
}
