package com.valrerix.enginestable.Activities.Editor.Panels.InspectorEntryEditors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrerix.enginestable.Activities.Editor.Panels.EditorSession;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Light.Light;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The dial panels of the editor: the float editor a property label opens, and the Rotate panel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class InspectorEntryEditorsTest {

    private static final int DIAL = 400;

    /** Drags a dial (laid out DIAL px square) from one angle to the next along its ring. */
    private static void dragDial(View dial, float... degrees) {
        EditorSession.layout(dial, DIAL, DIAL);
        float r = DIAL / 2f - 10 * dial.getResources().getDisplayMetrics().density;
        for (int i = 0; i < degrees.length; i++) {
            double a = Math.toRadians(degrees[i]);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            EditorSession.touch(dial, action, DIAL / 2f + (float) (r * Math.cos(a)), DIAL / 2f + (float) (r * Math.sin(a)));
        }
        EditorSession.touch(dial, MotionEvent.ACTION_UP, 0, 0);
    }

    /** Holds the slider (laid out 600 px wide) at x while the engine runs, then lets it go. */
    private static void hold(EditorSession editor, View slider, int x) throws InterruptedException {
        EditorSession.layout(slider, 600, 60);
        EditorSession.touch(slider, MotionEvent.ACTION_DOWN, x, 30);
        for (int i = 0; i < 10; i++) {
            editor.frames(1);
            Thread.sleep(20);
        }
        EditorSession.touch(slider, MotionEvent.ACTION_UP, x, 30);
    }

    @Test
    public void theFloatEditorOfAPropertyStepsTurnsAndScrollsItsValue() throws Exception {
        // The held slider hands each step between the engine and the UI thread, as two threads.
        EditorSession editor = new EditorSession("FloatEditor", true);
        GameObject lamp = new GameObject("Lamp");
        Light light = new Light();
        lamp.addComponent(light);
        Core.eventListeners.selectGameObject(lamp);
        editor.frames(2);

        RecyclerView list = editor.activity.findViewById(R.id.listView);
        EditorSession.layout(list, 1080, 4000);
        // The Light card is one of the object's cards; a tap on its bar opens it.
        TextView intensityLabel = null;
        for (int c = 0; c < list.getAdapter().getItemCount() && intensityLabel == null; c++) {
            View card = list.findViewHolderForAdapterPosition(c).itemView;
            card.findViewById(R.id.topbar).performClick();
            LinearLayout content = card.findViewById(R.id.content);
            for (int i = 0; i < content.getChildCount(); i++) {
                TextView t = content.getChildAt(i).findViewById(R.id.tittle);
                if (t != null && "Intensity".equals(t.getText().toString())) intensityLabel = t;
            }
        }
        intensityLabel.performClick();
        editor.frames(3);

        light.intensity = 1;
        editor.activity.findViewById(R.id.plusOne).performClick();
        editor.activity.findViewById(R.id.minusDec).performClick();
        assertEquals(1.9f, light.intensity, 0.0001f);

        // The dial starts at sensitivity 0.05 a turn; the first move of a drag only takes the
        // angle, so a quarter turn after it adds 0.05 / 4.
        dragDial(editor.activity.findViewById(R.id.circular), 180, 200, 290);
        assertEquals(1.9f + 0.0125f, light.intensity, 0.0001f);

        // Holding the slider right of its middle raises the value while the engine runs.
        View slider = editor.activity.findViewById(R.id.rangeseekbar);
        // Held in its middle, where it rests, it leaves the value alone, also after a scroll.
        float before = light.intensity;
        hold(editor, slider, 300);
        assertEquals(before, light.intensity, 0f);
        hold(editor, slider, 599);
        assertTrue(light.intensity > before);
        before = light.intensity;
        hold(editor, slider, 300);
        assertEquals(before, light.intensity, 0f);
    }

    @Test
    public void theRotateDialsTurnTheSelectedObject() throws Exception {
        EditorSession editor = new EditorSession("Rotate");
        GameObject box = new GameObject("Box");
        Core.eventListeners.selectGameObject(box);
        RotationSlidersPanel panel = editor.openPanel("Rotate", RotationSlidersPanel.class);

        // The X dial's value thumb starts at the object's X angle (0); sensitivity is 0.9.
        dragDial(panel.rootView.findViewById(R.id.circular), 0, 20, 40);
        assertEquals(360f - 36f, box.transform.getRotation().getEulerX(), 0.01f);
    }

    @Test
    public void aRotateDialTurnsATurnedObjectOnlyByItsOwnMove() throws Exception {
        EditorSession editor = new EditorSession("RotateTurned");
        GameObject box = new GameObject("Box");
        box.transform.rotate(45, 0, 0);
        Core.eventListeners.selectGameObject(box);
        RotationSlidersPanel panel = editor.openPanel("Rotate", RotationSlidersPanel.class);

        // The value thumb starts at 45 degrees: a 10 degree move turns the box by 9, not by 49.5.
        dragDial(panel.rootView.findViewById(R.id.circular), 45, 55);
        assertEquals(36f, box.transform.getRotation().getEulerX(), 0.01f);
    }
}
