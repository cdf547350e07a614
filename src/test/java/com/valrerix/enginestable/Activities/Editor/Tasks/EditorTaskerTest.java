package com.valrerix.enginestable.Activities.Editor.Tasks;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.valrerix.enginestable.Activities.Editor.Panels.EditorSession;
import com.valrerix.enginestable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class EditorTaskerTest {

    /**
     * A background task (a bake, a brush) shows its text at the editor's top right while it runs;
     * once its time is up it is told so and the text goes.
     */
    @Test
    public void aRunningTaskShowsItsTextUntilItExpires() throws Exception {
        EditorSession editor = new EditorSession("Tasks");
        final int[] destroyed = {0};
        EditorTask task = new EditorTask(new Callbacks() {
            @Override
            public String refresh() {
                return "Baking lights";
            }

            @Override
            public void onDestroy() {
                destroyed[0]++;
            }
        });
        TextView text = editor.activity.findViewById(R.id.topRightText);
        editor.framesUntil(() -> "Baking lights".contentEquals(text.getText()) && text.getVisibility() == View.VISIBLE);

        task.destroy();
        editor.framesUntil(() -> destroyed[0] == 1 && text.getVisibility() == View.GONE);
        editor.frames(3);
        assertEquals(1, destroyed[0]);
    }
}
