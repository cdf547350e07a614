/*
 * Drives the editor's panel areas through the same views a person uses: title-bar buttons, tab
 * long clicks, drops and touches on a divider, all in a 1280x800 landscape configuration. Each
 * test opens the "Areas" project in an EditorSession and finds panel areas by walking the
 * controller's private split tree through reflection. Drops are built as DragEvent objects by
 * reflection and handed straight to the screen area's drag listener, and touches go through the
 * activity's dispatchTouchEvent. After each action the session runs a couple of frames so the
 * controller can apply the change before the asserts.
 */
package com.valrerix.enginestable.Activities.Editor.Interface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valrerix.enginestable.Activities.Editor.Editor3DFragment;
import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Activities.Editor.Interface.Areas.DivisionArea;
import com.valrerix.enginestable.Activities.Editor.Interface.Areas.SplitArea;
import com.valrerix.enginestable.Activities.Editor.Interface.FloatingPanel.FloatingPanelArea;
import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EditorPanel;
import com.valrerix.enginestable.Activities.Editor.Interface.Panel.PanelArea;
import com.valrerix.enginestable.Activities.Editor.Panels.Console.ConsolePanel;
import com.valrerix.enginestable.Activities.Editor.Panels.EditorSession;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Inspector;
import com.valrerix.enginestable.Activities.Editor.Panels.Objects.Objects;
import com.valrerix.enginestable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * The editor's panel areas, handled through their title bars as a person does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class PanelsControllerTest {

    private EditorSession editor;
    private EditorActivity activity;
    private PanelsController controller;

    private void openEditor() throws InterruptedException {
        editor = new EditorSession("Areas");
        activity = editor.activity;
        controller = Editor3DFragment.staticCalls.getPanelsController();
    }

    /**
     * totalArea is private, so it is read by reflection and then searched for the area holding a
     * panel of the given type.
     */
    private PanelArea areaOf(Class<?> type) {
        try {
            Field total = PanelsController.class.getDeclaredField("totalArea");
            total.setAccessible(true);
            return find((SplitArea) total.get(controller), type);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Depth-first, first half before second: returns the first leaf area with a panel of the given
     * type, or null when there is none.
     */
    private static PanelArea find(SplitArea area, Class<?> type) {
        if (area == null) return null;
        if (area.isLeaf()) {
            PanelArea panels = area.getPanelArea();
            for (int i = 0; i < panels.panelCount(); i++) {
                if (type.isInstance(panels.panelAt(i).getEditorPanel())) return panels;
            }
            return null;
        }
        PanelArea first = find(area.getFirst(), type);
        return first != null ? first : find(area.getSecond(), type);
    }

    @Test
    public void maximizeFillsTheScreenAndRestoresAndCloseRemovesThePanel() throws Exception {
        openEditor();
        PanelArea objects = areaOf(Objects.class);
        float width = objects.width;
        // Widths are fractions of the editor screen, so a value below 1 means the Objects area
        // shares the screen.
        assertTrue(width < 1);

        objects.getRootView().findViewById(R.id.maximize).performClick();
        editor.frames(2);
        // When maximized, the area spans the full width and other areas, such as the Inspector's,
        // are hidden; a second click restores the previous width to within 0.0001.
        assertEquals(1f, objects.width, 0f);
        assertEquals(View.GONE, areaOf(Inspector.class).getRootView().getVisibility());

        objects.getRootView().findViewById(R.id.maximize).performClick();
        editor.frames(2);
        assertEquals(width, objects.width, 0.0001f);
        assertEquals(View.VISIBLE, areaOf(Inspector.class).getRootView().getVisibility());

        objects.getRootView().findViewById(R.id.close).performClick();
        editor.frames(2);
        // After closing, no area holds an Objects panel.
        assertNull(areaOf(Objects.class));
    }

    /**
     * With the Console tab shown, the Files tab before it is dragged out to float: the Console
     * stays the one tab shown in its area.
     */
    @Test
    public void draggingOutATabBeforeTheShownOneKeepsTheShownTab() throws Exception {
        openEditor();
        PanelArea area = areaOf(ConsolePanel.class);
        // Tab 1 (Console) is selected first, so the tab dragged out is the one before the shown
        // tab.
        area.panelAt(1).getActiverBarView().performClick();
        editor.frames(2);
        // A long click on a tab starts its drag; performLongClick returns true only when a
        // listener took the click.
        assertTrue(area.panelAt(0).getActiverBarView().performLongClick());
        editor.frames(2);
        dropOnFloatTarget();
        editor.frames(2);

        assertEquals(2, area.panelCount());
        // The Console must stay selected after the tab before it has gone.
        assertTrue(area.getSelectedPanel().getEditorPanel() instanceof ConsolePanel);
        assertFalse(area.panelAt(1).isBound());
    }

    /**
     * A long press on the Console tab starts its drag; dropping it on the right edge of the
     * Properties area splits that area, the Console in the new right half.
     */
    @Test
    public void draggingATabToAnAreasEdgeSplitsThatArea() throws Exception {
        openEditor();
        PanelArea console = areaOf(ConsolePanel.class);
        PanelArea inspector = areaOf(Inspector.class);
        View tab = console.panelAt(1).getActiverBarView();
        assertNotNull(tab);
        assertTrue(tab.performLongClick());
        editor.frames(1);

        ViewGroup drops = inspector.getRootView().findViewById(R.id.dropArea);
        assertEquals(View.VISIBLE, drops.getVisibility());
        // The last child of the drop area is taken as the target for the right edge.
        View right = drops.getChildAt(drops.getChildCount() - 1);
        Rect rect = new Rect();
        assertTrue(right.getGlobalVisibleRect(rect));
        // Drop coordinates are relative to the screen area, so the left and top bar sizes are
        // subtracted from the target's center on the window.
        drop(rect.centerX() - Editor3DFragment.staticCalls.measureLeftBarPixels(),
                rect.centerY() - Editor3DFragment.staticCalls.measureTopBarPixels());
        editor.frames(2);

        PanelArea moved = areaOf(ConsolePanel.class);
        // The Console moves to a new area on the right, while the Inspector keeps its own area
        // object.
        assertNotSame(console, moved);
        assertSame(inspector, areaOf(Inspector.class));
        assertTrue(moved.x > inspector.x);
        // The drop targets are hidden again once the drop is handled.
        assertEquals(View.GONE, drops.getVisibility());
    }

    /**
     * Dropped on the "Split panel" target that floats while a tab is dragged, the panel leaves
     * its area for a floating one.
     */
    @Test
    public void droppingATabOnTheFloatTargetFloatsThePanel() throws Exception {
        openEditor();
        PanelArea console = areaOf(ConsolePanel.class);
        EditorPanel panel = console.panelAt(1).getEditorPanel();
        assertTrue(console.panelAt(1).getActiverBarView().performLongClick());
        editor.frames(2);

        dropOnFloatTarget();
        editor.frames(2);

        assertTrue(controller.findPanelArea(panel) instanceof FloatingPanelArea);
        // The floated panel is no longer anywhere in the split tree.
        assertNull(areaOf(panel.getClass()));
    }

    /**
     * A finger dragged along the divider beside the Properties area moves the split with it.
     */
    @Test
    public void draggingADividerResizesTheAreasBesideIt() throws Exception {
        openEditor();
        // The dividers glide into place over the first frames.
        editor.frames(40);
        // The root split and its divider view are private and are read by reflection.
        SplitArea root = (SplitArea) field(PanelsController.class, "totalArea", controller);
        View divider = (View) field(DivisionArea.class, "divisionView", field(SplitArea.class, "divisionArea", root));
        float percentage = root.getPercentage();
        float inspectorX = areaOf(Inspector.class).x;
        Rect rect = new Rect();
        assertTrue(divider.getGlobalVisibleRect(rect));

        // Worked example: a root width of 0.8 on a 1000 px screen gives 800 px, so moving 128 px
        // lowers the percentage by 128/800 = 0.16.
        int x = rect.centerX(), y = rect.centerY();
        touch(MotionEvent.ACTION_DOWN, x, y);
        // Four 32 px moves take the finger 128 px left before it lifts there.
        for (int i = 1; i <= 4; i++) touch(MotionEvent.ACTION_MOVE, x - i * 32, y);
        touch(MotionEvent.ACTION_UP, x - 128, y);

        // 128 px to the left, over the split's width in pixels.
        assertEquals(percentage - 128f / (root.width * controller.getEditor3DScreen().width), root.getPercentage(), 0.02f);
        // The Inspector area's left edge follows the divider to the left.
        assertTrue(areaOf(Inspector.class).x < inspectorX);
    }

    /**
     * Each touch uses the current uptime for both its down and event time and is recycled after
     * dispatch; two frames then let the editor react.
     */
    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
        editor.frames(2);
    }

    private static Object field(Class<?> owner, String name, Object of) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(of);
    }

    /** The dragged tab is dropped on the "Split panel" target that floats while a tab is dragged. */
    private void dropOnFloatTarget() throws Exception {
        // The float target is found by its text, and the first match is used.
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, "Split panel", View.FIND_VIEWS_WITH_TEXT);
        Rect rect = new Rect();
        assertTrue(found.get(0).getGlobalVisibleRect(rect));
        drop(rect.centerX() - Editor3DFragment.staticCalls.measureLeftBarPixels(),
                rect.centerY() - Editor3DFragment.staticCalls.measureTopBarPixels());
    }

    /**
     * DragEvent has no public constructor, so one is made by reflection and its action and
     * coordinates are set directly.
     */
    private void drop(float x, float y) throws Exception {
        Constructor<DragEvent> constructor = DragEvent.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        DragEvent event = constructor.newInstance();
        set(event, "mAction", DragEvent.ACTION_DROP);
        set(event, "mX", x);
        set(event, "mY", y);
        // The drop reaches the screen area's drag listener, as Android hands it over.
        View screen = controller.getScreenArea();
        // The screen area's drag listener is kept in View's hidden listener info, reached through
        // getListenerInfo.
        Method info = View.class.getDeclaredMethod("getListenerInfo");
        info.setAccessible(true);
        Object listeners = info.invoke(screen);
        Field onDrag = listeners.getClass().getDeclaredField("mOnDragListener");
        onDrag.setAccessible(true);
        ((View.OnDragListener) onDrag.get(listeners)).onDrag(screen, event);
    }

    private static void set(DragEvent event, String name, Object value) throws Exception {
        Field field = DragEvent.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(event, value);
    }
}
