/*
 * Drives the Scripting panel in two ways. The full-app tests build an EditorActivity, swap to a
 * project, write a file through Core.classExporter, open it by sending an OpenFileIntent to the
 * panels controller and idle the main looper. They then edit, press the panel's save button and
 * read the file back. The NodeScript tests read and change the open script through
 * NodeScriptV2Editor.staticController, and they feed touches and drag events to the block list by
 * hand. The list is laid out at a fixed size first, because the positions of its rows are read
 * from that layout. Other tests use NodeScript models, a layout manager or a holder directly, with
 * no panel.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipDescription;
import android.text.Editable;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blacksquircle.ui.language.base.span.SyntaxHighlightSpan;
import com.valrerix.enginestable.Activities.Editor.Editor3DFragment;
import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Activities.Editor.Interface.Intents.OpenFileIntent;
import com.valrerix.enginestable.Activities.Editor.Panels.EditorSession;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Gizmos.MethodCreationGizmo;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Holders.ResultPrimitiveHolder;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Interfaces.NS2AdapterHolder;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.NodeScriptV2Editor;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls.Disassembler.NS2VariableSolver;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls.MyLinearLayoutManager;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls.NS2RecyclerView;
import com.valrerix.enginestable.Core.Components.JCompiler.JCompiler;
import com.valrerix.enginestable.Core.Components.JCompiler.JavaMetaInfo;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Graphics.RuntimeShading.VertexShaderScript;
import com.valrerix.enginestable.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.ValreRix.NodeScriptV2.FORBlock;
import org.ValreRix.NodeScriptV2.Method;
import org.ValreRix.NodeScriptV2.NodeScriptV2;
import org.ValreRix.NodeScriptV2.Result;
import org.ValreRix.NodeScriptV2.Sentence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowLooper;

/**
 * From the app's start: a file sent by the Files panel opens in its editor in the Scripting panel
 * (text editor for shaders and Java, blocks for NodeScript, where functions are added by drag and
 * dropped on the delete area), and the panel's save button writes the edit back to the file.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptingTest {

    /**
     * setup runs the activity through its create-to-resume steps; idling the looper after the
     * project swap lets work that the swap posts finish before a test goes on.
     */
    private EditorActivity start() {
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        Core.swapProject("Start");
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * The final assertion means this helper only suits files that open in the text code editor.
     */
    private EditText open(EditorActivity activity, String path) {
        Editor3DFragment.staticCalls.getPanelsController().sendIntent(new OpenFileIntent(path));
        // The editor's UI pass (a repeater on the main looper) shows the panel that took the file.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        EditText editor = activity.findViewById(R.id.codeEditor);
        assertNotNull(editor);
        return editor;
    }

    /**
     * Walks up from the given view until a subtree holds a save button, which is the panel's own
     * button, and clicks it.
     */
    private static void save(View editor) {
        View v = editor;
        while (v.findViewById(R.id.save) == null) v = (View) v.getParent();
        v.findViewById(R.id.save).performClick();
    }

    @Test
    public void chainRootIsFoundInTheExtendedTypeOfAScriptWithoutAttributes() {
        // The script declares no attributes, so myObject's type must come from the Component type
        // it extends, which the solver resolves to SpatialObject.
        NodeScriptV2 script = NodeScriptV2.deserialize("{\"extendsType\":\"Component\",\"scriptAttributes\":null}", RuntimeEnvironment.getApplication());
        assertEquals(JAVARuntime.SpatialObject.class, NS2VariableSolver.determineType(new Result("myObject", Result.Type.Attribute), script, RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aListSizedByItsItemsKeepsItsWidthAfterScrolling() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        // Holds the recycler and state of the latest layout so that onMeasure can be called below
        // with the same objects.
        final Object[] laidOutWith = new Object[2];
        MyLinearLayoutManager manager = new MyLinearLayoutManager(list.getContext()) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                laidOutWith[0] = recycler;
                laidOutWith[1] = state;
                super.onLayoutChildren(recycler, state);
            }
        };
        list.setLayoutManager(manager);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = new View(parent.getContext());
                // Four rows of 50 px make 200 px of content in a 100 px tall list.
                item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return new RecyclerView.ViewHolder(item) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }

            @Override
            public int getItemCount() {
                return 4;
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 100);
        // The first rows scroll out and are kept, with their last bounds, for the next measure.
        list.scrollBy(0, 100);
        // Measuring again with at most 300 px of width must still give the full 300, even with
        // rows that are no longer shown.
        manager.onMeasure((RecyclerView.Recycler) laidOutWith[0], (RecyclerView.State) laidOutWith[1],
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        assertEquals(300, list.getMeasuredWidth());
    }

    @Test
    public void renamingAnAttributeRenamesItAsALoopsIteratorAndCount() {
        NodeScriptV2 script = new NodeScriptV2();
        // A FOR block whose iterator is attribute i and whose count is attribute steps; method 0
        // exists in every new script.
        FORBlock loop = new FORBlock();
        loop.interatorVariable.setResult(new Result("i", Result.Type.Attribute));
        loop.interationCount.setResult(new Result("steps", Result.Type.Attribute));
        script.methods.get(0).appendSentence(loop);
        script.renameAttributeUsage("i", "index");
        script.renameAttributeUsage("steps", "count");
        // Both renames reach all three places the iterator appears and the single place the count
        // appears.
        assertEquals("for(index=0;index<count;index++){\n}\n", loop.toJava(0));
    }

    @Test
    public void vertexShaderOpensInTheTextEditorAndSaveWritesTheEdit() {
        EditorActivity activity = start();
        String path = "Shaders/wave.vglsl";
        // The shader is stored as the JSON of a VertexShaderScript, which is what the editor reads
        // when the file opens.
        Core.classExporter.exportJson(path, Core.classExporter.getBuilder().toJson(new VertexShaderScript("void main(){}")), activity);

        EditText editor = open(activity, path);
        assertEquals("void main(){}", editor.getText().toString());

        editor.setText("void main(){ gl_Position = vec4(0.0); }");
        save(editor);

        // The file is decoded back into a VertexShaderScript, so the check covers the whole save
        // round trip.
        VertexShaderScript saved = Core.classExporter.getBuilder().fromJson(Core.classExporter.loadJson(path, activity), VertexShaderScript.class);
        assertEquals("void main(){ gl_Position = vec4(0.0); }", saved.getCode());
    }

    @Test
    public void javaScriptIsHighlightedAndSaveWritesTheEdit() {
        EditorActivity activity = start();
        String path = "Scripts/Mover.java";
        // A Java script is stored as its plain source text; the same text comes back from loadJson
        // below.
        Core.classExporter.exportJson(path, "public class Mover extends Component {\n}\n", activity);

        EditText editor = open(activity, path);
        Editable text = editor.getText();
        SyntaxHighlightSpan[] spans = text.getSpans(0, text.length(), SyntaxHighlightSpan.class);
        // Highlight spans on the header line's words show that highlighting ran when the file
        // opened.
        assertTrue(spans.length >= 4);

        editor.setText("public class Mover extends Component {\n    public void start() { }\n}\n");
        save(editor);
        assertEquals("public class Mover extends Component {\n    public void start() { }\n}\n", Core.classExporter.loadJson(path, activity));
    }

    @Test
    public void javaEditorMarksTheErrorLineOfASaveAndCompletesTheCompiledClassMembers() throws Exception {
        EditorActivity activity = start();
        String path = "Scripts/Walker.java";
        Core.classExporter.exportJson(path, "public class Walker extends Component {\n}\n", activity);
        EditText editor = open(activity, path);
        // The import makes the engine's JAVARuntime types, Component among them, visible to the
        // compiler.
        String head = "import JAVARuntime.*;\npublic class Walker extends Component {\n";

        // nothing() is declared nowhere, so the compile fails on this line.
        editor.setText(head + "    public void start() { nothing(); }\n}\n");
        save(editor);
        compiled();
        Editable text = editor.getText();
        BackgroundColorSpan[] marks = text.getSpans(0, text.length(), BackgroundColorSpan.class);
        assertEquals(1, marks.length);
        // The mark spans that single line without its newline.
        assertEquals("    public void start() { nothing(); }", text.subSequence(text.getSpanStart(marks[0]), text.getSpanEnd(marks[0])).toString());

        editor.setText(head + "    public void start() { }\n}\n");
        save(editor);
        compiled();
        // After a clean compile no error marks are left.
        assertEquals(0, editor.getText().getSpans(0, editor.getText().length(), BackgroundColorSpan.class).length);
        // The completion list as the editor's drop-down filters it for the word being typed.
        ListAdapter suggestions = ((MultiAutoCompleteTextView) editor).getAdapter();
        ((Filterable) suggestions).getFilter().filter("myTr");
        for (int i = 0; i < 100 && suggestions.getCount() != 1; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, suggestions.getCount());
        // myTransform is a member of the compiled class that was not typed anywhere in the source.
        assertEquals("myTransform", suggestions.getItem(0));
    }

    private static void compiled() throws InterruptedException {
        while (JCompiler.isCompiling()) Thread.sleep(20);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void nodeScriptOpensAsBlocksAndSavesAsJavaReadyScript() {
        EditorActivity activity = start();
        String path = "Scripts/Spin.ns2";
        Core.classExporter.exportJson(path, new NodeScriptV2().serialize(), activity);

        // Opened by intent directly, not through open(), since a NodeScript shows blocks and has
        // no code editor view.
        Editor3DFragment.staticCalls.getPanelsController().sendIntent(new OpenFileIntent(path));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        NodeScriptV2 script = NodeScriptV2Editor.staticController.getScript();
        // The script's name comes from the file name Spin.ns2.
        assertEquals("Spin", script.scriptName);
        boolean repeatBlock = false;
        for (NS2AdapterHolder holder : NodeScriptV2Editor.staticController.getHolders()) {
            // A new script holds a method titled repeat among its rows.
            repeatBlock |= "repeat".equals(holder.getTittle());
        }
        assertTrue(repeatBlock);

        // The rename is made on the model; save must write what the model holds.
        script.methods.get(0).name = "begin";
        View list = activity.findViewById(R.id.scrollElements);
        save(list);
        NodeScriptV2 saved = NodeScriptV2.deserialize(Core.classExporter.loadJson(path, activity), activity);
        String java = saved.toJava("Spin");
        // rotateInSeconds(0, 45, 0) is what a new script holds; finding it shows the saved script
        // kept its blocks as well as the new name.
        assertTrue(java, java.contains("begin") && java.contains("rotateInSeconds(0, 45, 0)"));
    }

    @Test
    public void sentenceGizmoPicksAValueFromTheDisassemblyMenu() {
        EditorActivity activity = start();
        View root = activity.getWindow().getDecorView();
        NS2RecyclerView list = openNewScript(activity);

        // The "repeat" sentence row ends with the gizmo that appends an entry.
        Sentence sentence = NodeScriptV2Editor.staticController.getScript().methods.get(1).sentenceList.get(0);
        int before = sentence.entries.size();
        ViewGroup row = null;
        // The last row container that has children is kept, which is the repeat sentence's row.
        for (View v : find(list, View.class, null)) {
            if (v.getId() == R.id.horizontalContent && ((ViewGroup) v).getChildCount() > 0) row = (ViewGroup) v;
        }
        assertNotNull(row);
        // The row's last child is the gizmo that appends an entry.
        row.getChildAt(row.getChildCount() - 1).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // The menu label holds two spaces before the arrow.
        find(root, TextView.class, "Value  >").get(0).performClick();
        find(root, TextView.class, "Int").get(0).performClick();

        assertEquals(before + 1, sentence.entries.size());
        // The new entry is appended at the old size, so it sits at index before.
        Result value = sentence.entries.get(before).result;
        assertEquals(Result.Type.PrimitiveDirect, value.type);
        assertEquals("0", value.toJava(false));
    }

    @Test
    public void functionsAddedAboveAndBelowGetUnusedJavaNamesAndTheScriptCompiles() throws Exception {
        EditorActivity activity = start();
        NS2RecyclerView list = openNewScript(activity);
        addFunction(activity, list, true);
        addFunction(activity, list, false);
        // A new script has three methods, so adding two gives 5.
        assertEquals(5, NodeScriptV2Editor.staticController.getScript().methods.size());

        // A function dropped on the delete area goes; the next one added is named by no other.
        dropOnDelete(activity, list, "disabledRepeat", false);
        addFunction(activity, list, false);
        Set<String> names = new HashSet<>();
        for (Method method : NodeScriptV2Editor.staticController.getScript().methods) names.add(method.name);
        assertEquals(names.toString(), 5, names.size());
        assertFalse(names.contains("disabledRepeat"));

        save(list);
        // Every script is recompiled so Spin is built from the file just saved.
        Core.jCompiler.recompileAll();
        compiled();
        JavaMetaInfo meta = Core.jCompiler.findClass("Spin");
        assertTrue(String.valueOf(meta.compilerOutputs), meta.compiled);
    }

    @Test
    public void aSentenceDraggedOntoAnotherFunctionMovesIntoIt() {
        EditorActivity activity = start();
        NS2RecyclerView list = openNewScript(activity);
        NodeScriptV2 script = NodeScriptV2Editor.staticController.getScript();
        Sentence sentence = script.methods.get(1).sentenceList.get(0);
        // Rows are found by adapter position, so the list must already be laid out.
        View row = list.findViewHolderForAdapterPosition(NodeScriptV2Editor.staticController.indexOf(sentence)).itemView;
        View start = list.findViewHolderForAdapterPosition(NodeScriptV2Editor.staticController.indexOf(script.methods.get(0))).itemView;

        // Long-pressed, then dragged up over the "start" row and released there.
        EditorSession.touch(list, MotionEvent.ACTION_DOWN, 10, row.getTop() + 5);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Moves go up in 10 px steps until 10 px above start's top, and the release is 5 px above
        // it, over the start row.
        for (int y = row.getTop(); y > start.getTop() - 10; y -= 10) EditorSession.touch(list, MotionEvent.ACTION_MOVE, 10, y);
        EditorSession.touch(list, MotionEvent.ACTION_UP, 10, start.getTop() - 5);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        assertTrue(script.methods.get(1).sentenceList.isEmpty());
        assertEquals(sentence, script.methods.get(0).sentenceList.get(0));
    }

    @Test
    public void aStringLiteralWithAQuoteIsKeptWhenEditedAgain() {
        EditorActivity activity = start();
        openNewScript(activity);
        LinearLayout parent = new LinearLayout(activity);
        // The name holds the escaped form say \"hi\"; the field must show say "hi" and write back
        // the escaped form.
        Result literal = new Result("say \\\"hi\\\"", Result.Type.PrimitiveDirect, Result.PrimitiveType.String);
        new ResultPrimitiveHolder(activity.getLayoutInflater(), activity, parent).bind(literal, activity.getLayoutInflater(), activity, false, true, null);

        TextView field = parent.findViewById(R.id.inputText);
        assertEquals("say \"hi\"", field.getText().toString());
        // Pressing done stores the field's text back into the Result.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("say \\\"hi\\\"", literal.name);
    }

    /** "Function" is dragged onto the gizmo after a function's end, or onto the first one. */
    private static void addFunction(EditorActivity activity, NS2RecyclerView list, boolean afterAFunction) {
        View function = find(activity.getWindow().getDecorView(), TextView.class, "Function").get(0);
        while (!function.isLongClickable()) function = (View) function.getParent();
        function.performLongClick();
        // The list is laid out whole again so the gizmos' coordinates are current.
        layOut(list);
        MethodCreationGizmo gizmo = null;
        for (NS2AdapterHolder holder : NodeScriptV2Editor.staticController.getHolders()) {
            // The first gizmo is taken whose holder above is of type 4 when afterAFunction is
            // true, or is not of type 4 when it is false.
            if (gizmo == null && holder instanceof MethodCreationGizmo
                    && (NodeScriptV2Editor.staticController.determineAbove(holder).getType() == 4) == afterAFunction) gizmo = (MethodCreationGizmo) holder;
        }
        // As a device sends them: STARTED to both listening views at the press, the move and the
        // release to the list over the gizmo, then ENDED to both with no point.
        int[] start = new int[2], target = {gizmo.getCoords().getX(), gizmo.getCoords().getY()};
        function.getLocationOnScreen(start);
        for (View view : new View[]{function, list}) drag(view, DragEvent.ACTION_DRAG_STARTED, start);
        drag(list, DragEvent.ACTION_DRAG_LOCATION, target);
        drag(list, DragEvent.ACTION_DROP, target);
        for (View view : new View[]{function, list}) drag(view, DragEvent.ACTION_DRAG_ENDED, null);
    }

    /** A drag event at a screen point, given in the view's frame, or with no point (0,0). */
    private static void drag(View view, int action, int[] screen) {
        int[] at = new int[2];
        // Example: a view at screen (100, 200) and a point at (150, 260) give an event at (50, 60)
        // in the view.
        if (screen != null) view.getLocationOnScreen(at);
        // The empty ClipDescription still lets the event be built and dispatched.
        view.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setClipDescription(new ClipDescription("", new String[0]))
                .setX(screen == null ? 0 : screen[0] - at[0]).setY(screen == null ? 0 : screen[1] - at[1]).build());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void aFunctionReleasedBesideTheDeleteAreaStays() {
        EditorActivity activity = start();
        NS2RecyclerView list = openNewScript(activity);
        // Releasing beside the area must not delete the function, so the three methods of a new
        // script remain.
        dropOnDelete(activity, list, "disabledRepeat", true);
        assertEquals(3, NodeScriptV2Editor.staticController.getScript().methods.size());
    }

    /** The named function's row is long-pressed and dragged onto the delete area, or just right of it. */
    private static void dropOnDelete(EditorActivity activity, NS2RecyclerView list, String name, boolean beside) {
        // The window's pending layout runs first; then the list is laid out whole, as the long press reads it.
        ShadowLooper.idleMainLooper();
        layOut(list);
        // The row is the ancestor of the name label that is a direct child of the list, whose top
        // is in list coordinates.
        View row = find(list, TextView.class, name).get(0);
        while (row.getParent() != list) row = (View) row.getParent();
        // The press is 10 px below the row's top; the one second idle lets the long press start
        // the drag.
        EditorSession.touch(list, MotionEvent.ACTION_DOWN, 10, row.getTop() + 10);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View delete = activity.findViewById(R.id.deleteNode);
        int[] at = new int[2];
        delete.getLocationOnScreen(at);
        for (int action : new int[]{MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // The move and the release go 1 px inside the delete area's top-left, or 5 px past its
            // right edge when beside; for an area at x 40 that is 100 px wide, that is x 145.
            EditorSession.touch(list, action, at[0] + (beside ? delete.getWidth() + 5 : 1), at[1] + 1);
        }
    }

    /** A new NodeScript, Scripts/Spin.ns2, opened from the panels as a file tap does; its list laid out. */
    private static NS2RecyclerView openNewScript(EditorActivity activity) {
        String path = "Scripts/Spin.ns2";
        Core.classExporter.exportJson(path, new NodeScriptV2().serialize(), activity);
        Editor3DFragment.staticCalls.getPanelsController().sendIntent(new OpenFileIntent(path));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The first NS2RecyclerView found in the window is the script's block list.
        NS2RecyclerView list = (NS2RecyclerView) find(activity.getWindow().getDecorView(), NS2RecyclerView.class, null).get(0);
        layOut(list);
        return list;
    }

    private static void layOut(View list) {
        // At 1080 by 4000 every row of a new script fits, so all rows are laid out and findable.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    /**
     * Depth first, the given view included; a null text matches any view of the type, and a text
     * is only compared on TextView types.
     */
    private static List<View> find(View view, Class<?> type, String text) {
        List<View> found = new ArrayList<>();
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type, text));
            }
        }
        return found;
    }
}
