/*
 * Checks that a selected terrain in the 3D viewer can be switched to its raise brush and that
 * holding a finger on it raises the height table. The test writes a default terrain data file into
 * the loaded project, builds a terrain object around it, queues it on the world, selects it and
 * centers the view. It then tilts the view with a drag, picks the mode and the brush tool by text
 * and by content description, and holds a touch before reading two heights.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Modes.CustomViewModes.STerrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Editor3DPanel;
import com.valrerix.enginestable.Activities.Editor.Panels.EditorSession;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Data.TerrainData;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.STerrain;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.World.Instantiates.InstantiateDic;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;

/**
 * In the 3D viewer a selected terrain offers its brush modes; with Terrain Raise chosen and its up
 * tool on, a finger held on the terrain raises it there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class TerrainModesTest {

    /**
     * Asserts that at least one view matches, naming the text on failure, and returns the last
     * match rather than the first.
     */
    private static View find(View root, String text, int flag) {
        ArrayList<View> views = new ArrayList<>();
        root.findViewsWithText(views, text, flag);
        assertTrue(text, !views.isEmpty());
        return views.get(views.size() - 1);
    }

    /**
     * Five steps of (dx, dy) follow the press, with two frames after each event and five after the
     * release; with dx 0 and dy 20 the finger ends 100 px lower.
     */
    private static void drag(EditorSession editor, View root, float x, float y, float dx, float dy) {
        EditorSession.touch(root, MotionEvent.ACTION_DOWN, x, y);
        editor.frames(2);
        for (int i = 1; i <= 5; i++) {
            EditorSession.touch(root, MotionEvent.ACTION_MOVE, x + i * dx, y + i * dy);
            editor.frames(2);
        }
        EditorSession.touch(root, MotionEvent.ACTION_UP, x + 5 * dx, y + 5 * dy);
        editor.frames(5);
    }

    @Test
    public void raiseModeRaisesTheTerrainUnderTheFinger() throws Exception {
        // The default session uses no GL thread of its own, waits up to 300 frames 10 ms apart for
        // the world, and runs two frames after the renderer is chosen.
        EditorSession editor = new EditorSession("TerrainModes");
        Editor3DPanel panel = EditorSession.find(Editor3DPanel.class);
        File file = new File(ProjectController.getLoadedProjectLocation(editor.activity) + "/Files/ground.tdata2");
        // The data file must be written before the terrain is built, because the terrain names it
        // by the relative path Files/ground.tdata2; the assert stops the test at once if the write
        // fails.
        assertTrue(TerrainData.createDefault().serializeToFile(file));
        STerrain terrain = new STerrain("Files/ground.tdata2");
        terrain.width = 40;
        GameObject ground = new GameObject(new Transform("Terrain"));
        ground.addComponent(terrain);
        // The terrain is only queued here; it joins the world during the next three frames, and
        // only after that is it selected.
        WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(ground, null));
        editor.frames(3);
        Core.eventListeners.selectGameObject(ground);
        // (20, 0, 20) is half of the width of 40 on both x and z.
        panel.centerView(new Vector3(20, 0, 20), 30);
        editor.frames(3);

        View root = editor.activity.getWindow().getDecorView();
        Rect rect = new Rect(panel.getContentViewRect());
        // A vertical drag tilts the view to look down at the terrain.
        drag(editor, root, rect.centerX(), rect.centerY(), 0, 20);
        // The mode selector offers the selected terrain's modes; the asserts after each click stop
        // the test at the first step that did not take effect.
        root.findViewById(R.id.modeSelectorButton).performClick();
        editor.frames(2);
        find(root, "Terrain Raise", View.FIND_VIEWS_WITH_TEXT).performClick();
        editor.frames(2);
        assertEquals(STerrain.ViewModeSelected.Raise, terrain.viewMode);
        find(root, "terrain_up_v2", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION).performClick();
        editor.frames(3);
        assertTrue(terrain.allowBrush);

        // The finger is held for ten frames before release, and afterwards only cell (128, 128)
        // must have risen, while (5, 5) stays at 0 within 1e-6.
        EditorSession.touch(root, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY());
        editor.frames(10);
        EditorSession.touch(root, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY());
        editor.frames(2);

        // The view looks at the middle of the terrain: it rose there, and not at its corner.
        assertTrue(terrain.getTable().getHeight(128, 128) > 0);
        assertEquals(0, terrain.getTable().getHeight(5, 5), 1e-6f);
    }
}
