/*
 * Drives the editor the way a user would. It loads a project, selects an object that carries a
 * script with a Curve field, and opens the script's card. Tapping the curve preview brings up the
 * floating editor, and a drag on that editor moves one curve point. The helpers pump the main
 * looper, send single touch events and walk the view tree to find every graph view. Assertions
 * read the script instance's curve directly, so the test proves the editor writes into the same
 * Curve object the script holds.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.ExtraPanels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.JavaComponent.JavaComponent;
import com.valrerix.enginestable.Engines.Engine.Curve.graphkit.EditGraphView;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import JAVARuntime.Curve;

/**
 * A script's Curve field shows as a small graph in the Properties panel; tapping it floats the
 * curve editor, where dragging a point of the graph reshapes the script's curve.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
public class CurveEditorPanelTest {

    /**
     * A script component as a project would write it.
     */
    public static class Wave extends JAVARuntime.Component {
        /**
         * The test keeps this instance and reads its curve after the drag, so the editor has to
         * change this object and not a copy of it.
         */
        public Curve height = new Curve();
    }

    /**
     * Runs ten 40 ms slices of the main looper, 400 ms of simulated time in all, so that posted
     * and short-delayed UI work such as panel animations and adapter refreshes can finish.
     */
    private static void idle() {
        for (int i = 0; i < 10; i++) ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS);
    }

    /**
     * Builds one event whose down time and event time are equal, with meta state 0. It dispatches
     * the event through the normal touch path and recycles it, so each call is a separate event
     * and not part of a batched gesture.
     */
    private static void send(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Walks the tree depth first in child order and adds every graph view it meets, the small
     * preview included, so later graphs in the list are ones that come later in the tree.
     */
    private static void collect(View view, List<EditGraphView> out) {
        if (view instanceof EditGraphView) out.add((EditGraphView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void draggingAPointInTheCurveEditorReshapesTheScriptsCurve() throws Exception {
        // Real path geometry (the graph samples its curve) needs native graphics; the UI alone runs.
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        // The swap posts work to the main thread, which is why the looper is idled right after it.
        Core.swapProject("Curves");
        idle();

        Wave wave = new Wave();
        GameObject object = new GameObject("Sea");
        object.addComponent(JavaComponent.runJavaRuntimeComponent(wave, Wave.class));
        Core.eventListeners.selectGameObject(object);
        idle();

        // The script's card follows Transform, Physics and Options in the Properties panel.
        RecyclerView list = activity.findViewById(R.id.listView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        View card = list.findViewHolderForAdapterPosition(3).itemView;
        // The card's content, including the preview graph, is only reachable once its bar has been
        // tapped open.
        card.findViewById(R.id.topbar).performClick();
        View preview = card.findViewById(R.id.curveView);
        assertNotNull(preview);
        // A down and an up at the same spot make a tap, which is what opens the floating editor.
        send(preview, MotionEvent.ACTION_DOWN, 10, 10);
        send(preview, MotionEvent.ACTION_UP, 10, 10);
        idle();

        List<EditGraphView> graphs = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), graphs);
        // Removes the preview so that only editor graphs are left, and the last one found is taken
        // to be the newly floated editor.
        graphs.remove(preview);
        EditGraphView editor = graphs.get(graphs.size() - 1);
        // The graph learns its size when it is laid out and drawn, as the screen would.
        editor.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        editor.layout(0, 0, 600, 300);
        editor.draw(new Canvas(Bitmap.createBitmap(editor.getWidth(), editor.getHeight(), Bitmap.Config.ARGB_8888)));

        // The point at (0.75, 0.8) is pulled down to 0.4.
        float padX = (editor.getWidth() - editor.scaleX()) / 2f, padY = (editor.getHeight() - editor.scaleY()) / 2f;
        float x = padX + 0.75f * editor.scaleX();
        // Screen y grows downward, so 0.2 of the height from the top is the curve value 0.8, and
        // the final 0.6 from the top is 0.4.
        send(editor, MotionEvent.ACTION_DOWN, x, padY + 0.2f * editor.scaleY());
        // Four moves step the finger down 0.1 of the height each time, through 0.3, 0.4, 0.5 and
        // 0.6, so the drag is followed step by step and not as a single jump.
        for (int i = 1; i <= 4; i++) send(editor, MotionEvent.ACTION_MOVE, x, padY + (0.2f + i * 0.1f) * editor.scaleY());
        send(editor, MotionEvent.ACTION_UP, x, padY + 0.6f * editor.scaleY());

        // The count stays at 4, which shows the drag moved an existing point and added none. Index
        // 2 is the point near x 0.75, and it must be within 0.03 of 0.4.
        assertEquals(4, wave.height.instance.pointsCount());
        assertEquals(0.4f, wave.height.instance.pointAt(2).y, 0.03f);
    }
}
