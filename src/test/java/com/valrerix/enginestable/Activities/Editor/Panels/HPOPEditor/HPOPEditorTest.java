/*
 * Opens the editor through a shared session, sets up a static collider ground and an object with
 * an HPOP backed by a saved empty file, and selects that object. It then drives the brush tools
 * from the top bar. Touches are sent to the window's root view at the centre of the 3D panel, and
 * frames are stepped after each one, because painting happens on engine frames and not inside the
 * touch call. The test waits for instances to appear after the add brush and to be gone after the
 * remove brush, then opens the settings panel and checks that unselecting takes the tools away.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.HPOPEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Editor3DPanel;
import com.valrerix.enginestable.Activities.Editor.Panels.EditorSession;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Collider.Collider;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.HPOP.HPOP;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.HPOP.Utils.HPOPFile;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.Staticbody;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;
import com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.World.Instantiates.InstantiateDic;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * Selecting an object with an HPOP puts its brush tools in the editor's top bar: the add brush
 * places instances where a touch in the 3D view meets a collider, the remove brush takes them off
 * again, and the settings button floats the HPOP editor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class HPOPEditorTest {

    /**
     * Both fields are set at the start of the test and then read by stroke(), so stroke() can only
     * run after that setup.
     */
    private EditorSession session;
    private EditorActivity activity;

    /**
     * A short drag: a tap alone would pick the object under the finger instead.
     */
    private void stroke(Rect rect) {
        // One down, three moves and one up. Each event is 15 px further right than the one before,
        // and two frames run after each one.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            EditorSession.touch(activity.getWindow().getDecorView(), actions[i], rect.centerX() + i * 15, rect.centerY());
            session.frames(2);
        }
    }

    @Test
    public void brushesPaintAndEraseInstancesAndTheSettingsButtonOpensTheEditor() throws Exception {
        // No frames run between choosing the renderer and setting up the scene.
        session = new EditorSession("Hpop", false, 300, 10, 0);
        activity = session.activity;
        Editor3DPanel panel = EditorSession.find(Editor3DPanel.class);

        // A wide, flat ground with a collider and a static body gives the brush's touch something
        // to hit.
        GameObject ground = new GameObject(new Transform("Ground", new Vector3(), new Quaternion(), new Vector3(30, 1, 30), Transform.State.DYNAMIC));
        ground.addComponent(new Collider());
        ground.getObjectPhysics().setPhysicsController(new Staticbody());
        // The HPOP file is saved to disk first so that the component can load it. The frames below
        // wait until it has loaded.
        assertTrue(HPOPFile.saveAll(new HPOPFile(), "Files/Grass.hpop", activity));
        GameObject grass = new GameObject("Grass");
        HPOP hpop = new HPOP(new ModelRenderer("Engine/Primitives/Models/cube.obj", true), "Files/Grass.hpop");
        grass.addComponent(hpop);
        WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(ground, null));
        WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(grass, null));
        session.framesUntil(() -> hpop.hpopFile != null);
        Core.eventListeners.selectGameObject(grass);
        // Points the 3D view at the origin, where the ground lies, so the centre of the panel
        // looks onto it.
        panel.centerView(new Vector3(), 60f);
        session.frames(5);

        session.tool("hpop_add").performClick();
        assertEquals(HPOP.EditType.Add, hpop.editType);
        // A copy of the panel's content rectangle is taken once, so both strokes hit the same
        // screen point.
        Rect rect = new Rect(panel.getContentViewRect());
        stroke(rect);
        // The add brush must leave at least one instance. The remove stroke over the same area
        // must leave none.
        session.framesUntil(() -> hpop.getHpos().size() > 0);

        session.tool("hpop_remove").performClick();
        stroke(rect);
        session.framesUntil(() -> hpop.getHpos().isEmpty());

        // The settings tool is found by its id string and floats a panel whose title text is
        // looked for below.
        session.tool("terrain_config_v1").performClick();
        session.frames(3);
        ArrayList<View> titles = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(titles, "HPOP Editor", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(titles.size() > 0);

        // Unselecting takes the tools off the top bar.
        Core.eventListeners.selectGameObject(null);
        session.frames(2);
        ArrayList<View> left = new ArrayList<>();
        // The tools are found by their content description, so an empty result means none are left
        // in the top bar.
        activity.getWindow().getDecorView().findViewsWithText(left, "hpop_add", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertTrue(left.isEmpty());
    }
}
