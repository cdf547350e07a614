/*
 * Runs the editor under Robolectric in a landscape 1280 x 800 dp configuration. It compiles a
 * project script with a float and a Vector3 public field, attaches it to a GameObject and selects
 * that object. The Properties list is laid out by hand, the script's card is clicked open and the
 * speed field is edited through its text box. The new value is then read back from the runtime
 * component by reflection and from the component's serialized form.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.JavaComponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.valrerix.enginestable.Activities.Editor.Panels.EditorSession;
import com.valrerix.enginestable.Core.Components.JCompiler.JCompiler;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ScriptFieldsTest {

    /**
     * The public fields of a project script show in its component's card in the Properties panel;
     * a value typed there reaches the running script and is saved with the object.
     */
    @Test
    public void aScriptsPublicFieldsShowInItsCardAndEditsReachTheScript() throws Exception {
        EditorSession editor = new EditorSession("ScriptFields");
        // The script is written into the loaded project's Files folder before recompileAll, and
        // the Tuned class is attached by name afterwards.
        File script = new File(ProjectController.getLoadedProjectLocation(editor.activity) + "/Files/Tuned.java");
        Files.write(script.toPath(), ("import JAVARuntime.*;\npublic class Tuned extends Component {\n"
                + "    public float speed = 2;\n    public Vector3 offset = new Vector3(1, 2, 3);\n}\n").getBytes(StandardCharsets.UTF_8));
        // recompileAll is followed by a poll every 20 ms until JCompiler reports that it is no
        // longer compiling.
        Core.jCompiler.recompileAll();
        while (JCompiler.isCompiling()) Thread.sleep(20);

        GameObject object = new GameObject("Tuned object");
        // An attach error fails the test at once by being thrown as an AssertionError.
        Core.jCompiler.tryAttachClassHasNewComponent(object, "Tuned", error -> { throw new AssertionError(error); });
        JavaComponent component = (JavaComponent) object.findComponent(Component.Type.JavaComponent);
        assertNotNull(component.getRuntimeComponent());
        Core.eventListeners.selectGameObject(object);
        // Two editor frames let the selection reach the Properties panel before its list is read.
        editor.frames(2);

        RecyclerView list = editor.activity.findViewById(R.id.listView);
        // The list is laid out at 1080 x 4000 so that a view holder exists at adapter position 3,
        // which the test reads as the script's card.
        EditorSession.layout(list, 1080, 4000);
        View card = list.findViewHolderForAdapterPosition(3).itemView;
        // The top bar is clicked before the content layout is searched for the field.
        card.findViewById(R.id.topbar).performClick();
        LinearLayout content = card.findViewById(R.id.content);
        TextInputEditText speed = field(content, "speed");
        assertEquals("2.0", speed.getText().toString());
        speed.setText("7.5");
        // IME_ACTION_DONE commits the typed text; the reflection reads below check its effect on
        // the runtime instance.
        speed.onEditorAction(EditorInfo.IME_ACTION_DONE);

        Object runtime = component.getRuntimeComponent();
        assertEquals(7.5f, runtime.getClass().getField("speed").getFloat(runtime), 0f);
        // offset is read as the runtime's own Vector3 type; a y of 2 shows the untouched field
        // kept its initial value.
        assertEquals(2f, ((JAVARuntime.Vector3) runtime.getClass().getField("offset").get(runtime)).getY(), 0f);
        // The serialized component must include the edited 7.5.
        assertTrue(component.serialize(editor.activity).toString().contains("7.5"));
    }

    /**
     * findViewsWithText matches by containment, so each hit is checked for exact equality with the
     * label. From the matching label the helper climbs parents until one contains an R.id.tiet
     * view, and returns that view. If no view matches exactly, it throws an AssertionError naming
     * the label.
     */
    private static TextInputEditText field(View content, String label) {
        ArrayList<View> found = new ArrayList<>();
        content.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (!label.equals(((TextView) view).getText().toString())) continue;
            while (view.findViewById(R.id.tiet) == null) view = (View) view.getParent();
            return view.findViewById(R.id.tiet);
        }
        throw new AssertionError("no entry " + label);
    }
}
