/*
 * Drives the editor's tool panels under Robolectric in a landscape 1280 by 800 dp configuration.
 * Each test starts a new EditorSession and opens a panel through it by name. It then runs frames
 * until the panel's views or the engine state reach the expected condition, and checks views,
 * toast text or files written through Core.classExporter. The helpers are shared: riggedBody
 * builds and selects a skinned body with a two-joint armature, tap sends a down and an up touch,
 * collect gathers views by id, and painted counts vertices moved to joint 0. The order of steps
 * inside a test matters, because frames must run between world changes, selection and panel reads.
 */
package com.valrerix.enginestable.Activities.Editor.Panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;

import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Activities.Editor.Panels.AnimationEditor.AnimationEditor;
import com.valrerix.enginestable.Activities.Editor.Panels.AnimationTimeLine.AnimationTimeLine;
import com.valrerix.enginestable.Activities.Editor.Panels.ArmatureEditor.ArmatureEditor;
import com.valrerix.enginestable.Activities.Editor.Panels.WeightPainter.WeightPainter;
import com.valrerix.enginestable.Activities.Editor.Panels.Profiler.ProfilerV2;
import com.valrerix.enginestable.Core.Components.Console.Console;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Animation.Animation;
import com.valrerix.enginestable.Engines.Engine.Animation.AnimationEntry;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.AnimationPlayer.AnimationPlayer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkeletonBone.SkinJoint;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Native.Adapters.Vector3Buffer;
import com.valrerix.enginestable.Engines.Native.BufferUtils;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.World.Instantiates.InstantiateDic;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The tool panels as a person opens them: the "add panel" button of an editor area, then the
 * panel's name in the menu; the panel becomes that area's shown tab and runs with the frames.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ToolPanelsTest {

    /**
     * JUnit builds a new instance for each test method, so these fields are set by that test's
     * openEditor call and never carry over between tests.
     */
    private EditorSession session;
    private EditorActivity activity;

    /**
     * Every test calls this first: it creates the session under the name "Tools" and keeps its
     * activity for view lookups and classExporter calls.
     */
    private void openEditor() throws InterruptedException {
        session = new EditorSession("Tools");
        activity = session.activity;
    }

    @Test
    public void consoleListsLoggedMessagesAndClears() throws Exception {
        openEditor();
        com.valrerix.enginestable.Activities.Editor.Panels.Console.ConsolePanel console =
                session.openPanel("Console", com.valrerix.enginestable.Activities.Editor.Panels.Console.ConsolePanel.class);
        // One frame runs before anything is logged. The count label is then awaited over frames
        // instead of being read right after the two log calls; with two messages it should read
        // "2".
        session.frames(1);
        Console.log("hello from the test");
        Console.log("second message");
        TextView count = console.rootView.findViewById(R.id.count);
        session.framesUntil(() -> "2".equals(count.getText().toString()));

        // Clearing is checked without running frames. The label reads "0" right after the click,
        // and Console.isEmpty shows that the shared log was emptied too, not only the view.
        console.rootView.findViewById(R.id.clearButton).performClick();
        assertEquals("0", count.getText().toString());
        assertTrue(Console.isEmpty());
    }

    @Test
    public void profilerRecordsAFrameAndShowsItsProfileTree() throws Exception {
        openEditor();
        ProfilerV2 profiler = session.openPanel("Profiler", ProfilerV2.class);
        // The profile tree stays hidden until something is recorded. After the first press, frames
        // run until it turns visible, and by then the unrecorded placeholder is gone.
        assertEquals(View.GONE, profiler.rootView.findViewById(R.id.treeContent).getVisibility());
        profiler.rootView.findViewById(R.id.recordButton).performClick();
        session.framesUntil(() -> profiler.rootView.findViewById(R.id.treeContent).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, profiler.rootView.findViewById(R.id.unrecordedContent).getVisibility());

        // A second press records a new frame instead of showing the first one again.
        profiler.rootView.findViewById(R.id.recordButton).performClick();
        // allowMeasure reads true right after the second press and false again once frames have
        // run, which is how the test sees a new frame being taken.
        assertTrue(profiler.allowMeasure());
        session.framesUntil(() -> !profiler.allowMeasure());
    }

    @Test
    public void animationEditorShowsTheSelectedObjectsAnimationPlayer() throws Exception {
        openEditor();
        // The object is never added to the world. It is only selected, and that happens before the
        // panel opens, so the first card can be read right away.
        GameObject walker = new GameObject("Walker");
        walker.addComponent(new AnimationPlayer());
        Core.eventListeners.selectGameObject(walker);
        AnimationEditor editor = session.openPanel("AnimationEditor", AnimationEditor.class);

        RecyclerView list = editor.rootView.findViewById(R.id.listView);
        // RecyclerView creates view holders only after measure and layout. Without this sizing,
        // findViewHolderForAdapterPosition would return null.
        EditorSession.layout(list, 1080, 4000);
        View card = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Editor", ((TextView) card.findViewById(R.id.tittle)).getText().toString());
        // The card opens with the player's own entry: the button that adds an animation to it.
        LinearLayout content = card.findViewById(R.id.content);
        assertTrue(content.getChildCount() > 0);
    }

    /**
     * The timeline in one area, the animation editor in another: before Play nothing plays, and
     * moving the object records a keyframe on the frame tapped; "Edit animation 1" in the editor
     * loads that animation into the timeline, whose buttons play, reverse and stop it; selecting
     * another object opens its animation, which takes the next move; Save writes each edited
     * animation to its file; Play starts the selected one.
     */
    @Test
    public void animationTimelinePlaysTheEditedAnimationAndRecordsKeyframes() throws Exception {
        openEditor();
        // Both entries of the player must point at files that exist, so two empty animations are
        // written first.
        Core.classExporter.exportJson("Files/Idle.anim", new Animation().toJson(), activity);
        Core.classExporter.exportJson("Files/Walk.anim", new Animation().toJson(), activity);
        GameObject walker = new GameObject("Walker");
        AnimationPlayer player = new AnimationPlayer(new ArrayList<>(Arrays.asList(new AnimationEntry("Files/Idle.anim"), new AnimationEntry("Files/Walk.anim"))));
        walker.addComponent(player);
        // The walker is queued for instantiation, and two frames run before it is selected.
        WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(walker, null));
        session.frames(2);
        Core.eventListeners.selectGameObject(walker);

        ArrayList<View> addButtons = new ArrayList<>();
        // The buttons come back in view-tree order. The last one hosts the timeline and the first
        // hosts the editor, so the two panels sit in different areas.
        collect(activity.getWindow().getDecorView(), R.id.addPanel, addButtons);
        AnimationTimeLine timeline = session.openPanel(addButtons.get(addButtons.size() - 1), "AnimationTimeLine", AnimationTimeLine.class);
        AnimationEditor editor = session.openPanel(addButtons.get(0), "AnimationEditor", AnimationEditor.class);
        // The timeline starts on the player's first entry, Idle.
        Animation idle = AnimationTimeLine.getAnimation();
        assertEquals("Files/Idle.anim", idle.file);

        // In the editor the animation stands still, so a tapped frame stays tapped.
        RecyclerView strip = timeline.rootView.findViewById(R.id.recycler);
        EditorSession.layout(strip, 1080, 4000);
        strip.findViewHolderForAdapterPosition(20).itemView.performClick();
        long tapped = System.currentTimeMillis();
        // This wait uses wall time, not a frame count: frames run until 200 ms have passed since
        // the tap. Idle must still be stopped, and the move keys frame 20. Example: a tap on item
        // 20 makes the last keyframe's frameTime 20.
        session.framesUntil(() -> System.currentTimeMillis() - tapped > 200);
        assertFalse(idle.playing);
        AnimationTimeLine.onObjectMove(walker);
        assertEquals(20, idle.frames.get(idle.frames.size() - 1).frameTime);

        RecyclerView list = editor.rootView.findViewById(R.id.listView);
        EditorSession.layout(list, 1080, 4000);
        ArrayList<View> edit = new ArrayList<>();
        // The label is zero-based, so "Edit animation 1" is the second entry, Walk, as the next
        // assert confirms.
        list.findViewsWithText(edit, "Edit animation 1", View.FIND_VIEWS_WITH_TEXT);
        edit.get(0).performClick();
        session.frames(2);
        Animation walk = AnimationTimeLine.getAnimation();
        assertEquals("Files/Walk.anim", walk.file);

        EditorSession.layout(strip, 1080, 4000);
        strip.findViewHolderForAdapterPosition(10).itemView.performClick();
        // The walker moves to x = 2 before the move is reported. The keyframe's entry is then
        // looked up by the walker's DUPLICABLE_GUID, and its x must be 2.
        walker.transform.getPosition().set(2, 0, 0);
        AnimationTimeLine.onObjectMove(walker);
        session.frames(1);
        assertEquals(10, walk.frames.get(walk.frames.size() - 1).frameTime);
        assertEquals(2f, walk.frames.get(walk.frames.size() - 1).getFrameEntryByGUID(walker.getGuid().getDUPLICABLE_GUID()).transform.position.x, 0f);
        // An object outside the player's hierarchy records nothing.
        AnimationTimeLine.onObjectMove(new GameObject("Stranger"));
        session.frames(1);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Invalid object"));

        // Play gives a positive speed, reverse a negative one, and stop clears playing. Each is
        // checked right after its click, with no frames between.
        timeline.rootView.findViewById(R.id.atl_play).performClick();
        assertTrue(walk.playing && walk.speed > 0);
        timeline.rootView.findViewById(R.id.atl_reverse).performClick();
        assertTrue(walk.playing && walk.speed < 0);
        timeline.rootView.findViewById(R.id.atl_stop).performClick();
        assertFalse(walk.playing);

        // Selecting another object opens its animation; a move with no frame tapped keys that one.
        Core.classExporter.exportJson("Files/Wave.anim", new Animation().toJson(), activity);
        GameObject flag = new GameObject("Flag");
        flag.addComponent(new AnimationPlayer(new ArrayList<>(Arrays.asList(new AnimationEntry("Files/Wave.anim")))));
        WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(flag, null));
        // Walk is snapshotted before the selection changes. After saving, Walk.anim must equal
        // this snapshot, which shows the later move on the flag did not reach walk.
        String walkJson = walk.toJson();
        Core.eventListeners.selectGameObject(flag);
        long selected = System.currentTimeMillis();
        // The wait needs both conditions: the timeline has left walk, and 200 ms have passed since
        // the selection.
        session.framesUntil(() -> AnimationTimeLine.getAnimation() != walk && System.currentTimeMillis() - selected > 200);
        Animation wave = AnimationTimeLine.getAnimation();
        flag.transform.getPosition().set(3, 0, 0);
        // No frame is tapped on this animation, so the key lands at wave's current frameTime. That
        // value is compared with the saved file below.
        AnimationTimeLine.onObjectMove(flag);

        // Save in the top bar writes each edited animation to its file.
        session.tool("diskette").performClick();
        // The "Project saved!" toast marks the end of saving. Only after it do the files get read
        // back.
        session.framesUntil(() -> "Project saved!".equals(ShadowToast.getTextOfLatestToast()));
        Animation saved = AnimationPlayer.loadAnimation("Files/Walk.anim");
        assertEquals(10, saved.frames.get(saved.frames.size() - 1).frameTime);
        assertEquals(2f, saved.frames.get(saved.frames.size() - 1).getFrameEntryByGUID(walker.getGuid().getDUPLICABLE_GUID()).transform.position.x, 0f);
        // Idle was edited too, with a key at frame 20, so its file must match its in-memory JSON.
        assertEquals(idle.toJson(), Core.classExporter.loadJson("Files/Idle.anim", activity));
        assertEquals(walkJson, Core.classExporter.loadJson("Files/Walk.anim", activity));
        saved = AnimationPlayer.loadAnimation("Files/Wave.anim");
        assertEquals((int) wave.frameTime, saved.frames.get(0).frameTime);
        assertEquals(3f, saved.frames.get(0).getFrameEntryByGUID(flag.getGuid().getDUPLICABLE_GUID()).transform.position.x, 0f);

        // Play on start starts the selected animation once the game runs.
        Core.gameController.startGame(activity);
        session.framesUntil(() -> walk.playing);
        // The game is stopped again once walk plays, so the test does not leave it running.
        Core.gameController.stopGame(activity);
    }

    /**
     * A skinned mesh whose object holds a two-joint armature: hip below the origin, head above.
     */
    private SkinnedModelRenderer riggedBody(Vertex.Primitive primitive) {
        GameObject body = new GameObject("Body");
        SkinnedModelRenderer skin = new SkinnedModelRenderer();
        // The weight painter's save writes the mesh under this name, which the painter test reads
        // back.
        skin.meshFile = "Files/Body.vertex";
        skin.setVertex(Vertex.loadPrimitive(primitive));
        body.addComponent(skin);
        GameObject hip = new GameObject(new Transform("Hip", new Vector3(0, -1, 0)));
        hip.addComponent(new SkinJoint());
        GameObject head = new GameObject(new Transform("Head", new Vector3(0, 2, 0)));
        head.addComponent(new SkinJoint());
        // The chain is Body, Hip, Head. The tests read the hip as joint 0 and the head as joint 1.
        hip.getChildren().add(head);
        body.getChildren().add(hip);
        WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(body, null));
        // Two frames let the queued body instantiate before it is selected.
        session.frames(2);
        Core.eventListeners.selectGameObject(body);
        return skin;
    }

    @Test
    public void armatureEditorGeneratesSkinWeightsFromTheBones() throws Exception {
        openEditor();
        ArmatureEditor editor = session.openPanel("ArmatureEditor", ArmatureEditor.class);
        // Pressing apply before any skinned renderer is selected only shows a toast.
        editor.rootView.findViewById(R.id.apply).performClick();
        assertEquals("No SkinnedModelRenderer selected.", ShadowToast.getTextOfLatestToast());
        SkinnedModelRenderer skin = riggedBody(Vertex.Primitive.CUBE);
        session.frames(2);
        editor.rootView.findViewById(R.id.apply).performClick();
        // Apply opens a dialog, and pressing done starts the generation. Frames then run until
        // both joints are counted.
        ShadowDialog.getLatestDialog().findViewById(R.id.done).performClick();
        session.framesUntil(() -> skin.jointQuantity == 2);

        // One bone a vertex (the default): the top of the cube follows the head, the bottom the hip.
        Vertex vertex = skin.getVertex();
        Vector3 position = new Vector3();
        for (int i = 0; i < vertex.getVerticesCount(); i++) {
            vertex.getVerticeAt(i, position);
            // Example: a vertex at y = 0.5 must carry joint 1 (head) in x, and one at y = -0.5
            // joint 0 (hip).
            assertEquals(position.y > 0 ? 1f : 0f, vertex.getJointsAt(i).x, 0f);
        }
    }

    @Test
    public void weightPainterPaintsTheSelectedBoneWhereTappedAndSavesTheMesh() throws Exception {
        openEditor();
        SkinnedModelRenderer skin = riggedBody(Vertex.Primitive.SPHERE);
        // Every vertex starts bound to the head alone; the hip (bone 0) is the bone painted.
        Vertex vertex = skin.getVertex();
        // Joints (1,1,1) with weights (1,0,0) put each vertex's full weight on the head through
        // slot x. Painting the hip shows up as x turning to 0.
        Vector3Buffer joints = BufferUtils.createVector3Buffer(vertex.getVerticesCount());
        Vector3Buffer weights = BufferUtils.createVector3Buffer(vertex.getVerticesCount());
        for (int i = 0; i < vertex.getVerticesCount(); i++) {
            joints.set(i, new Vector3(1, 1, 1));
            weights.set(i, new Vector3(1, 0, 0));
        }
        vertex.setJoints(joints);
        vertex.setWeights(weights);

        WeightPainter painter = session.openPanel("WeightPainter", WeightPainter.class);
        session.frames(2);
        // The view is centred on the origin, and three frames run before the paint mode is chosen
        // and the tap is sent.
        painter.centerView(new Vector3(), 7f);
        session.frames(3);
        painter.rootView.findViewById(R.id.add).performClick();
        // The content rect is copied, and its centre is the point tapped.
        Rect rect = new Rect(painter.getContentViewRect());
        tap(rect.centerX(), rect.centerY());
        session.framesUntil(() -> painted(vertex) > 0);

        painter.rootView.findViewById(R.id.apply).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.done).performClick();
        // Apply followed by done saves the mesh. The toast and a non-empty Files/Body.vertex
        // confirm the write.
        assertEquals("Vertex saved successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(Core.classExporter.loadJson("Files/Body.vertex", activity).length() > 0);
    }

    /**
     * Counts vertices whose first joint is now the hip (0) with a positive first weight. Before
     * painting, every vertex has joint 1, so the count starts at 0.
     */
    private static int painted(Vertex vertex) {
        int count = 0;
        for (int i = 0; i < vertex.getVerticesCount(); i++) {
            if (vertex.getJointsAt(i).x == 0 && vertex.getWeightsAt(i).x > 0) count++;
        }
        return count;
    }

    private void tap(float x, float y) {
        // Each touch event is followed by two frames, so the panel handles the down before it gets
        // the up.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            EditorSession.touch(activity.getWindow().getDecorView(), action, x, y);
            session.frames(2);
        }
    }

    /**
     * Depth-first and pre-order: a parent is added before its children, so the list follows the
     * view tree's order.
     */
    private static void collect(View view, int id, List<View> out) {
        if (view.getId() == id) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, out);
        }
    }
}
