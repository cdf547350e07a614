package com.valrerix.enginestable.Activities.Editor.Panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;

import com.valrerix.enginestable.Activities.Editor.Editor3DFragment;
import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EditorPanel;
import com.valrerix.enginestable.Activities.Editor.Interface.Areas.SplitArea;
import com.valrerix.enginestable.Activities.Editor.Interface.PanelsController;
import com.valrerix.enginestable.Activities.Editor.Panels.AnimationEditor.AnimationEditor;
import com.valrerix.enginestable.Activities.Editor.Panels.Profiler.ProfilerV2;
import com.valrerix.enginestable.Core.Components.Console.Console;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.AnimationPlayer.AnimationPlayer;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

/**
 * The tool panels as a person opens them: the "add panel" button of an editor area, then the
 * panel's name in the menu; the panel becomes that area's shown tab and runs with the frames.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ToolPanelsTest {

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

    private void openEditor() throws InterruptedException {
        activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        Core.swapProject("Tools");
        Core.onSurfaceCreated(gl, null, activity, W, H);
        Core.onSurfaceChanged(W, H);
        framesUntil(WorldController::isLoaded);
        frames(3);
        activity.findViewById(R.id.lite).performClick();
        frames(2);
    }

    /**
     * Opens the named panel from the panels menu of the area with the first "add panel" button.
     */
    private <T extends EditorPanel> T openPanel(String name, Class<T> type) {
        activity.findViewById(R.id.addPanel).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (name.equals(String.valueOf(item.getTitle()))) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
            }
        }
        frames(3);
        EditorPanel panel = find(totalArea(), type);
        assertTrue(name + " opened", type.isInstance(panel));
        return type.cast(panel);
    }

    private static SplitArea totalArea() {
        try {
            Field total = PanelsController.class.getDeclaredField("totalArea");
            total.setAccessible(true);
            return (SplitArea) total.get(Editor3DFragment.staticCalls.getPanelsController());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static EditorPanel find(SplitArea area, Class<?> type) {
        if (area == null) return null;
        if (area.isLeaf()) {
            for (int i = 0; i < area.getPanelArea().panelCount(); i++) {
                EditorPanel p = area.getPanelArea().panelAt(i).getEditorPanel();
                if (type.isInstance(p) && p.isVisible()) return p;
            }
            return null;
        }
        EditorPanel first = find(area.getFirst(), type);
        return first != null ? first : find(area.getSecond(), type);
    }

    @Test
    public void consoleListsLoggedMessagesAndClears() throws Exception {
        openEditor();
        com.valrerix.enginestable.Activities.Editor.Panels.Console.ConsolePanel console =
                openPanel("Console", com.valrerix.enginestable.Activities.Editor.Panels.Console.ConsolePanel.class);
        frames(1);
        Console.log("hello from the test");
        Console.log("second message");
        TextView count = console.rootView.findViewById(R.id.count);
        framesUntil(() -> "2".equals(count.getText().toString()));

        console.rootView.findViewById(R.id.clearButton).performClick();
        assertEquals("0", count.getText().toString());
        assertTrue(Console.isEmpty());
    }

    @Test
    public void profilerRecordsAFrameAndShowsItsProfileTree() throws Exception {
        openEditor();
        ProfilerV2 profiler = openPanel("Profiler", ProfilerV2.class);
        assertEquals(View.GONE, profiler.rootView.findViewById(R.id.treeContent).getVisibility());
        profiler.rootView.findViewById(R.id.recordButton).performClick();
        framesUntil(() -> profiler.rootView.findViewById(R.id.treeContent).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, profiler.rootView.findViewById(R.id.unrecordedContent).getVisibility());
    }

    @Test
    public void animationEditorShowsTheSelectedObjectsAnimationPlayer() throws Exception {
        openEditor();
        GameObject walker = new GameObject("Walker");
        walker.addComponent(new AnimationPlayer());
        Core.eventListeners.selectGameObject(walker);
        AnimationEditor editor = openPanel("AnimationEditor", AnimationEditor.class);

        RecyclerView list = editor.rootView.findViewById(R.id.listView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        View card = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Editor", ((TextView) card.findViewById(R.id.tittle)).getText().toString());
        // The card opens with the player's own entry: the button that adds an animation to it.
        LinearLayout content = card.findViewById(R.id.content);
        assertTrue(content.getChildCount() > 0);
    }
}
