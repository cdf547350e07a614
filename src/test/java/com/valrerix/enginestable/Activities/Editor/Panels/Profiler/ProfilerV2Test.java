/*
 * Opens the Profiler panel in an editor session and runs frames until its fps view holds nothing
 * but digits, then checks the number is above zero.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Profiler;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.valrerix.enginestable.Activities.Editor.Panels.EditorSession;
import com.valrerix.enginestable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ProfilerV2Test {

    @Test
    public void theProfilerShowsTheFramesPerSecondOnceASecond() throws Exception {
        EditorSession editor = new EditorSession("Fps");
        ProfilerV2 profiler = editor.openPanel("Profiler", ProfilerV2.class);
        TextView fps = profiler.rootView.findViewById(R.id.fpsView);
        // The wait ends only once the text matches one or more digits, so parseInt below cannot
        // meet other text.
        editor.framesUntil(() -> fps.getText().toString().matches("\\d+"));
        assertTrue(Integer.parseInt(fps.getText().toString()) > 0);
    }
}
