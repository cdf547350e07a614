/*
 * Runs the app's editor with frames driven by hand, as the class comment describes. A proxy GL10
 * and a single-thread executor stand in for a device's GL context and thread. frameUntil
 * alternates a Core.onDrawFrame on that thread with main-looper idling until a condition holds or
 * 60 seconds pass. start must run before open, which records panelView and finds the
 * ThermalFlowEditor. Touch helpers depend on both activity and panelView being set. Points on the
 * editor's canvas are found by searching screen pixels through its camera for a world position
 * that passes a test. They are then pressed, dragged and released with frames run after each
 * event.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.ThermalFlowEditor;

import static com.valrerix.enginestable.Activities.Editor.Panels.EditorSession.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.valrerix.enginestable.Activities.Editor.Editor3DFragment;
import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Activities.Editor.Interface.Areas.SplitArea;
import com.valrerix.enginestable.Activities.Editor.Interface.Intents.OpenFileIntent;
import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EditorPanel;
import com.valrerix.enginestable.Activities.Editor.Interface.PanelsController;
import com.valrerix.enginestable.Core.Components.JCompiler.JCompiler;
import com.valrerix.enginestable.Core.Components.JCompiler.JavaMetaInfo;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Laser.RayDirection;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Engine.World.Instantiates.InstantiateDic;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.R;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.ValreRix.ThermalFlow.Dropdowns.AddBlockDropDown;
import org.ValreRix.ThermalFlow.Connections.ConnectablePoint;
import org.ValreRix.ThermalFlow.Connections.Types.InObjectPoint;
import org.ValreRix.ThermalFlow.Connections.Types.OutObjectPoint;
import org.ValreRix.ThermalFlow.EditorListener;
import org.ValreRix.ThermalFlow.Elements.EndPoints.BranchElement;
import org.ValreRix.ThermalFlow.Elements.EndPoints.EventElement;
import org.ValreRix.ThermalFlow.Elements.EndPoints.GetVariableElement;
import org.ValreRix.ThermalFlow.Elements.EndPoints.MethodCallElement;
import org.ValreRix.ThermalFlow.Elements.FlowElement;
import org.ValreRix.ThermalFlow.Language.Java.JavaRuntimeProvider;
import org.ValreRix.ThermalFlow.Rect.MidEntryRect;
import org.ValreRix.ThermalFlow.ThermalFlowScript;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BiPredicate;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

/**
 * From the app's start: a ThermalFlow script sent by the Files panel opens in the ThermalFlow
 * editor, "Add element" places a block and "Variables" creates a variable, blocks are dragged and
 * their dots connected and disconnected by touch, and save writes the script to the file and
 * compiles the Java that it turns into; a script made by the Files panel from its template runs as
 * a component. Frames run on their own thread, as a device's GL thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ThermalFlowEditorTest {

    /**
     * Every GL call returns an empty string for String results and null otherwise.
     */
    private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class},
            (proxy, method, args) -> method.getReturnType() == String.class ? "" : null);

    /**
     * Set by start; frames, touches and view lookups all use it.
     */
    private EditorActivity activity;

    // The GL thread of a device: the engine runs its frames there, apart from the UI thread.
    private final ExecutorService glThread = Executors.newSingleThreadExecutor();

    private void onGlThread(Runnable callback) throws Exception {
        // get blocks until the task ends on the GL thread and rethrows its failure wrapped in an
        // ExecutionException.
        glThread.submit(callback).get();
    }

    /**
     * Each round draws one 1280 by 800 frame, then idles 16 ms of main looper, about one frame at
     * 60 Hz; the final assertion fails if 60 seconds pass first.
     */
    private void frameUntil(BooleanSupplier condition) throws Exception {
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end && !condition.getAsBoolean(); ) {
            onGlThread(() -> Core.onDrawFrame(1280, 800, gl, null, activity));
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The ThermalFlow panel's root, found by open as the parent of its loading progress view; the
     * add, vars and save buttons are looked up in it.
     */
    private View panelView;

    /**
     * Opens a new script in the editor as the Files panel does and places a Branch block from "Add
     * element"; returns the editor.
     */
    private ThermalFlowEditor openWithABranch(String path) throws Exception {
        start("Flows");
        // A new empty script is serialized into the file before it is opened.
        Core.classExporter.exportJson(path, new ThermalFlowScript().serialize(activity), activity);
        ThermalFlowEditor editor = open(path);
        addBranch();
        return editor;
    }

    private void start(String project) throws Exception {
        activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        Core.swapProject(project);
        // The surface is created and sized on the GL thread, as on a device, before any frame is
        // drawn.
        onGlThread(() -> {
            Core.onSurfaceCreated(gl, null, activity, 1280, 800);
            Core.onSurfaceChanged(1280, 800);
        });
        frameUntil(WorldController::isLoaded);
        // The renderer chooser floats over the editor until a renderer is picked.
        frameUntil(() -> activity.findViewById(R.id.lite) != null);
        activity.findViewById(R.id.lite).performClick();
    }

    private ThermalFlowEditor open(String path) throws Exception {
        Editor3DFragment.staticCalls.getPanelsController().sendIntent(new OpenFileIntent(path));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        panelView = (View) activity.findViewById(R.id.loadingProgress).getParent();
        // Blocks are added only after the add-block dropdown has finished loading.
        frameUntil(() -> !AddBlockDropDown.isLoading.get());
        // totalArea is private, so it is read by reflection to search the panel layout.
        Field total = PanelsController.class.getDeclaredField("totalArea");
        total.setAccessible(true);
        return find((SplitArea) total.get(Editor3DFragment.staticCalls.getPanelsController()));
    }

    private void addBranch() throws Exception {
        panelView.findViewById(R.id.add).performClick();
        frameUntil(() -> find(activity.getWindow().getDecorView(), "Branch") != null);
        find(activity.getWindow().getDecorView(), "Branch").performClick();
        int[] frames = {0};
        // The counter only moves once the Branch entry is gone, because && stops first, so about a
        // dozen frames run after the menu closes.
        frameUntil(() -> find(activity.getWindow().getDecorView(), "Branch") == null && frames[0]++ > 10);
    }

    /**
     * Leaves are searched panel by panel; a split searches its first side, then its second.
     */
    private static ThermalFlowEditor find(SplitArea area) {
        if (area == null) return null;
        if (area.isLeaf()) {
            for (int i = 0; i < area.getPanelArea().panelCount(); i++) {
                EditorPanel p = area.getPanelArea().panelAt(i).getEditorPanel();
                if (p instanceof ThermalFlowEditor) return (ThermalFlowEditor) p;
            }
            return null;
        }
        ThermalFlowEditor first = find(area.getFirst());
        return first != null ? first : find(area.getSecond());
    }

    @Test
    public void aBlockAndAVariableAddedInTheEditorAreSavedAndTheScriptCompiles() throws Exception {
        String path = "Files/Flow.thf";
        openWithABranch(path);
        panelView.findViewById(R.id.vars).performClick();
        frameUntil(() -> find(activity.getWindow().getDecorView(), "Create new") != null);
        find(activity.getWindow().getDecorView(), "Create new").performClick();
        int[] frames = {0};
        // About a dozen frames let the new variable settle before saving.
        frameUntil(() -> frames[0]++ > 10);

        panelView.findViewById(R.id.save).performClick();
        // The save has reached the file once its JSON names the BranchElement.
        frameUntil(() -> Core.classExporter.loadJson(path, activity).contains("BranchElement"));
        frameUntil(() -> {
            JavaMetaInfo m = Core.jCompiler.findClass("Flow");
            // Waits until the compile of Flow has ended, either way, before reading the result.
            return m != null && (m.compiled || m.compileErrors) && !JCompiler.isCompiling();
        });
        JavaMetaInfo meta = Core.jCompiler.findClass("Flow");
        assertTrue(String.valueOf(meta.compilerOutputs), meta.compiled);
        String java = new String(Files.readAllBytes(new File(meta.meta, "Flow.java").toPath()), StandardCharsets.UTF_8);
        // The generated source holds the variable created above as a float.
        assertTrue(java, java.contains("float Variable"));
    }

    /**
     * A script made by the Files panel starts from its language's template: saved and compiled
     * from the editor, it is added to an object as a component and its repeat turns the object.
     */
    @Test
    public void aScriptMadeByTheFilesPanelRunsItsTemplateAsAComponent() throws Exception {
        start("Spins");
        // The long-click opens the Files folder's popup, whose ThermalFlow item asks for the new
        // script's name.
        View folder = find(activity.findViewById(R.id.leftPanel), "Files");
        while (!folder.isLongClickable()) folder = (View) folder.getParent();
        folder.performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item(menu.getMenu(), "ThermalFlow"));
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(cn.pedant.SweetAlert.R.id.custom_view_container)).getChildAt(0)).setText("Spin");
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // The new script compiles with the project's scripts before it is ever opened.
        frameUntil(() -> Core.jCompiler.findClass("Spin") != null && Core.jCompiler.findClass("Spin").compiled && !JCompiler.isCompiling());

        ThermalFlowEditor editor = open("Files/Spin.thf");
        int[] frames = {0};
        frameUntil(() -> frames[0]++ > 10);
        // The template's rotate block turns the Transform picked in its instance field, which the
        // block shows once it is dragged left into view (its left end lies under the repeat event).
        MethodCallElement rotate = (MethodCallElement) listener(editor).getScript().elementAt(0);
        // The top bar is grabbed at world x above 105 and dragged left by a third of the panel
        // width.
        float[] bar = onScreen(editor, (x, y) -> x > 105 && rotate.isCoordinateInsideSlideableArea(x, y, 0));
        drag(bar, new float[]{bar[0] - editor.getContentViewRect().width() / 3f, bar[1]});
        MidEntryRect field = new MidEntryRect();
        rotate.getInstanceArgument().entry.getTouchArea(0, field, listener(editor));
        // The point must lie strictly inside the field's area, one unit in from its top and
        // bottom.
        float[] at = onScreen(editor, (x, y) -> x > field.x && x < field.x + field.w && y > field.y + 1 && y < field.y + field.h - 1);
        // A drag that starts and ends on the same point acts as a tap.
        drag(at, at);
        View decor = activity.getWindow().getDecorView();
        frameUntil(() -> find(decor, "Component") != null);
        openCard(find(decor, "Component"));
        frameUntil(() -> find(decor, "myTransform") != null);
        find(openCard(find(decor, "myTransform")), "Select").performClick();
        frameUntil(() -> frames[0]++ > 20);
        // The Java of the compile at creation is removed: saving makes it again as it compiles.
        JavaMetaInfo meta = Core.jCompiler.findClass("Spin");
        File java = new File(meta.meta, "Spin.java");
        // Deleting the Java file means only the save below can bring it back.
        assertTrue(java.delete());
        panelView.findViewById(R.id.save).performClick();
        frameUntil(() -> java.isFile() && meta.compiled && !JCompiler.isCompiling());

        GameObject object = new GameObject("Spun");
        // Any error while attaching the component fails the test at once.
        Core.jCompiler.tryAttachClassHasNewComponent(object, "Spin", error -> { throw new AssertionError(error); });
        WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(object, null));
        Core.gameController.startGame(activity);
        // The game has run the component once the object's rotation y has moved off zero.
        frameUntil(() -> Math.abs(object.transform.getRotation().y) > 0.001f);
        Core.gameController.stopGame(activity);
    }

    @Test
    public void blocksMoveByTheirTopBarAndDotsConnectAndDisconnectByTouch() throws Exception {
        String path = "Files/Wire.thf";
        ThermalFlowEditor editor = openWithABranch(path);
        EditorListener listener = listener(editor);
        BranchElement first = (BranchElement) listener.getScript().elementAt(0);
        Rect rect = new Rect(editor.getContentViewRect());
        float[] bar = onScreen(editor, (x, y) -> first.isCoordinateInsideSlideableArea(x, y, 0));
        float startY = first.position.y;
        // Dragging down a third of the panel height lowers the block's world y by more than 1.
        drag(bar, new float[]{bar[0], bar[1] + rect.height() / 3f});
        assertTrue(startY - first.position.y > 1);
        addBranch();
        BranchElement second = (BranchElement) listener.getScript().elementAt(1);

        ConnectablePoint out = listener.findConnectablePoint(first.outTrueFlowGUID);
        ConnectablePoint in = listener.findConnectablePoint(second.inFlowGUID);
        // Dragging from the first branch's true output dot to the second branch's input dot
        // connects them.
        drag(onScreen(editor, inside(out)), onScreen(editor, inside(in)));
        assertNotNull(listener.getScript().findConnectionInAnyDirection(out, in));
        panelView.findViewById(R.id.save).performClick();
        String saved = Core.classExporter.loadJson(path, activity);
        assertTrue(saved.contains("\"y\":" + first.position.y));
        // Only the connections part of the JSON is searched, so the GUID must be present in a
        // saved connection.
        assertTrue(saved.substring(saved.indexOf("serializedConnectionsArray")).contains(second.inFlowGUID.toString()));

        // Dragging the input dot away to the panel's corner and releasing it there removes the
        // connection.
        drag(onScreen(editor, inside(in)), new float[]{rect.left + 2, rect.top + 2});
        assertNull(listener.getScript().findConnectionInAnyDirection(out, in));
    }

    /** Both arms of a branch lead into one block: the Java declares that block's output once. */
    @Test
    public void aBlockReachedFromBothArmsOfABranchIsDeclaredOnce() {
        ThermalFlowScript script = new ThermalFlowScript();
        EventElement repeat = new EventElement("repeat");
        BranchElement branch = new BranchElement();
        GetVariableElement get = new GetVariableElement();
        script.addElement(repeat);
        script.addElement(branch);
        script.addElement(get);
        script.connect(repeat.getOutFlowPointGUID(1), branch.inFlowGUID);
        script.connect(branch.outTrueFlowGUID, get.inFlowGUID);
        script.connect(branch.outFalseFlowGUID, get.inFlowGUID);
        String java = new JavaRuntimeProvider().getParser().parseScript(script, null, new OHString("Flow")).toString();
        // With split limit -1, one declaration splits the text into 2 pieces and two would give 3.
        assertEquals(java, 2, java.split(" ScopeVar_" + get.returnOutGUID + " = ", -1).length);
    }

    /** An object dot takes the output of a subclass of its type: a Light into a Component. */
    @Test
    public void anObjectInputTakesASubclassOutput() {
        InObjectPoint in = new InObjectPoint(new OHString("in"), null, new Vector2(-1, 0), JAVARuntime.Component.class, "JAVARuntime.Component", null);
        OutObjectPoint out = new OutObjectPoint(new OHString("out"), null, new Vector2(1, 0), JAVARuntime.Light.class, "JAVARuntime.Light", null);
        // A Light output is accepted by a Component input.
        assertTrue(in.connectWith(out));
    }

    /** Opens the card of that title in an entry list; returns the card. */
    private static View openCard(View title) {
        while (title.getId() != R.id.topbar) title = (View) title.getParent();
        title.performClick();
        return (View) title.getParent();
    }

    private static EditorListener listener(ThermalFlowEditor editor) throws Exception {
        // editorListener is private and is read by reflection.
        Field field = ThermalFlowEditor.class.getDeclaredField("editorListener");
        field.setAccessible(true);
        return (EditorListener) field.get(editor);
    }

    private static BiPredicate<Float, Float> inside(ConnectablePoint p) {
        // Bounds are inclusive and in world units.
        return (x, y) -> x >= p.getX() && x <= p.getX() + p.getW() && y >= p.getY() && y <= p.getY() + p.getH();
    }

    /**
     * A screen point of the panel whose world position (through the editor's camera, as its touch
     * control computes it) passes the test.
     */
    private static float[] onScreen(ThermalFlowEditor editor, BiPredicate<Float, Float> world) {
        Rect rect = new Rect(editor.getContentViewRect());
        Vector2 local = new Vector2();
        RayDirection ray = new RayDirection();
        // Every other pixel is tried, row by row from the top-left, so the topmost and then
        // leftmost match wins.
        for (int y = 0; y < rect.height(); y += 2) {
            for (int x = 0; x < rect.width(); x += 2) {
                local.set(x, y);
                editor.sceneHierarchy.camera.screenPointToWorldRay(local, ray);
                // The ray's origin plus its direction is the world point compared; the returned
                // point is in screen coordinates.
                if (world.test(ray.origin.x + ray.dir.x, ray.origin.y + ray.dir.y)) return new float[]{rect.left + x, rect.top + y};
            }
        }
        throw new AssertionError("not in the panel");
    }

    private void drag(float[] from, float[] to) throws Exception {
        touch(MotionEvent.ACTION_DOWN, from[0], from[1]);
        // Five moves step evenly: from (100, 100) to (200, 100) they land at x 120, 140, 160, 180
        // and 200.
        for (int i = 1; i <= 5; i++) touch(MotionEvent.ACTION_MOVE, from[0] + (to[0] - from[0]) * i / 5, from[1] + (to[1] - from[1]) * i / 5);
        touch(MotionEvent.ACTION_UP, to[0], to[1]);
    }

    private void touch(int action, float x, float y) throws Exception {
        long t = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
        int[] frames = {0};
        // Three frames run after each event, so the editor handles it before the next one.
        frameUntil(() -> frames[0]++ > 2);
    }

    /**
     * Returns the first TextView in depth-first order whose text equals the given text exactly, or
     * null.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
