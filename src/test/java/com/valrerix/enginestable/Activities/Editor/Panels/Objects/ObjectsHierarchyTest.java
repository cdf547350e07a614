/*
 * Drives the editor's Objects panel the way a person would. openEditor starts an EditorSession and
 * finds the panel. add queues objects into the loaded world, and editor.frames lets the engine
 * take them in so their rows show. row finds a row by its shown name, and longPressAndPick opens
 * that row's popup menu and picks an item by title. The tests then check the GameObject, its
 * children, the world's object list or files written to the project.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.valrerix.enginestable.Activities.Editor.Panels.EditorSession;
import com.valrerix.enginestable.Activities.Editor.Panels.Files.Files;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Components.JCompiler.JCompiler;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkeletonBone.SkinJoint;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;
import com.valrerix.enginestable.Engines.Engine.World.Instantiates.InstantiateDic;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * The Objects panel of the editor's default layout: its rows follow the world's objects as the
 * engine adds them, and are driven as a person does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ObjectsHierarchyTest {

    /**
     * Both are set by openEditor, which each test calls first, because row and longPressAndPick
     * read panel.
     */
    private EditorSession editor;
    private Objects panel;

    private void openEditor() throws Exception {
        editor = new EditorSession("Hierarchy");
        panel = EditorSession.find(Objects.class);
        assertNotNull("Objects panel in the default layout", panel);
    }

    /**
     * The tree's row showing this name, laid out as on screen; null when no row shows it.
     */
    private View row(String name) {
        RecyclerView list = panel.rootView.findViewById(R.id.recyclerView);
        // Laying the list out 600 by 2000 px makes the RecyclerView bind rows. getChildCount
        // counts only rows laid out in that height, so a row further down returns null.
        EditorSession.layout(list, 600, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Every bound row is expected to have an R.id.name TextView. The first row whose text
            // equals the name wins.
            if (name.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) return row;
        }
        return null;
    }

    private void longPressAndPick(String name, String item) {
        // row returns null when no row shows the name, so a missing row fails here with a
        // NullPointerException.
        row(name).findViewById(R.id.name).performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem menuItem = find(popup.getMenu(), item);
        assertNotNull("menu item " + item, menuItem);
        // Calls the popup's item listener with the found item, as a tap on that item would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menuItem);
    }

    /**
     * Searches depth-first, each item before its submenu, and returns the first item whose title
     * matches. It returns null when nothing matches.
     */
    private static MenuItem find(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.equals(String.valueOf(item.getTitle()))) return item;
            MenuItem inner = item.hasSubMenu() ? find(item.getSubMenu(), title) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    private static GameObject add(String name, GameObject parent) {
        GameObject object = new GameObject(name);
        // The object is not in the world yet. It is queued under the given parent, where null
        // means top level, and is taken in on a later engine frame. That is why each test runs
        // frames after add.
        WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(object, parent));
        return object;
    }

    @Test
    public void objectsShowAsRowsATapSelectsAndTheRowTogglesSetTheObjectsState() throws Exception {
        openEditor();
        GameObject box = add("Box", null);
        editor.frames(3);
        assertNotNull(row("Box"));

        row("Box").findViewById(R.id.name).performClick();
        assertSame(box, Core.editor.inspectorConfig.selectedGameObject);

        ViewGroup left = row("Box").findViewById(R.id.left_extras);
        // The first left-side toggle clears visibility and the second clears selectability, as the
        // asserts show.
        left.getChildAt(0).performClick();
        assertFalse(box.isVisible());
        left.getChildAt(1).performClick();
        assertFalse(box.isSelectable());
        ((CheckBox) row("Box").findViewById(R.id.toggle)).setChecked(false);
        assertFalse(box.isEnabled());
    }

    @Test
    public void theRowMenuAddsAChildSetsTheStateOfTheTreeAndExportsItAsAPrefab() throws Exception {
        openEditor();
        GameObject car = add("Car", null);
        editor.frames(3);

        // Localised items are found through their string resources, and the batch items through
        // their literal titles.
        longPressAndPick("Car", editor.activity.getString(R.string.activity_editor_sceneobjects_newchild));
        editor.frames(3);
        assertEquals(1, car.childrenCount());
        assertEquals("New Child", car.childAt(0).getName());
        // The row that gained a child opens within the panel's once-a-second pass.
        editor.framesUntil(() -> row("New Child") != null);

        // Batch: the state is set on the object and everything below it.
        longPressAndPick("Car", "Set all static");
        assertEquals(Transform.State.STATIC, car.transform.getState());
        assertEquals(Transform.State.STATIC, car.childAt(0).transform.getState());

        // Export: the object and its children are written as <name>.go into the folder chosen in Files.
        Files.selectedDirectoryFolder = "Files";
        longPressAndPick("Car", editor.activity.getString(R.string.aactivity_editor_sceneobjects_export));
        // The export goes to the folder named in Files.selectedDirectoryFolder under the loaded
        // project, as <name>.go.
        File prefab = new File(ProjectController.getLoadedProjectLocation(editor.activity) + "/Files/Car.go");
        // Reading the file back and deserializing it shows that both the object and its child were
        // written.
        GameObject loaded = GameObject.deserialize(new String(java.nio.file.Files.readAllBytes(prefab.toPath()), StandardCharsets.UTF_8));
        assertEquals("Car", loaded.getName());
        assertEquals("New Child", loaded.childAt(0).getName());
    }

    @Test
    public void aNameTypedInThePropertiesPanelRenamesTheRowAndTheUtilsDetachAndDeleteChildren() throws Exception {
        openEditor();
        GameObject box = add("Box", null);
        GameObject bin = add("Bin", null);
        // A, B and D are queued as children of Box, and C as the only child of Bin.
        GameObject a = add("A", box), b = add("B", box), d = add("D", box), c = add("C", bin);
        editor.frames(3);

        row("Box").findViewById(R.id.name).performClick();
        editor.frames(2);
        TextInputEditText name = editor.activity.findViewById(R.id.gameobject_name).findViewById(R.id.tiet);
        name.setText("Crate");
        // Done commits the typed name, and the frames after it let the row show "Crate".
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        editor.frames(2);
        assertEquals("Crate", box.getName());
        assertNotNull(row("Crate"));

        longPressAndPick("Crate", "Detach children");
        editor.frames(3);
        assertEquals(0, box.childrenCount());
        // Detaching removes the children from Box but keeps each one in the world's object list,
        // with a row of its own.
        assertTrue(WorldController.loadedWorld.objects.contains(a));
        assertTrue(WorldController.loadedWorld.objects.contains(b));
        assertTrue(WorldController.loadedWorld.objects.contains(d));
        assertNotNull(row("A"));

        longPressAndPick("Bin", "Delete all children");
        editor.frames(3);
        assertEquals(0, bin.childrenCount());
        // Deleting does not just unlink C: the object itself is marked as garbage.
        assertTrue(c.isGarbage());
    }

    @Test
    public void aJointsMenuAddsABoneAndAHumanSkeletonUnderIt() throws Exception {
        openEditor();
        GameObject root = new GameObject("Root");
        root.addComponent(new SkinJoint());
        // Queued directly rather than through add, so that the SkinJoint is on Root before the
        // engine takes it in.
        WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(root, null));
        editor.frames(3);

        longPressAndPick("Root", editor.activity.getString(R.string.activity_editor_sceneobjects_newchildbone));
        editor.frames(3);
        GameObject bone = root.childAt(0);
        assertEquals("Bone", bone.getName());
        assertNotNull(bone.findComponent(Component.Type.SkinJoint));

        longPressAndPick("Root", "Add human skeleton");
        editor.frames(3);
        // Root now has two children: the Bone added first, then the skeleton whose top object is
        // named "Hips".
        assertEquals(2, root.childrenCount());
        assertEquals("Hips", root.childAt(1).getName());
    }

    /**
     * A project script extending ObjectsPanelMenu adds its item to every row's menu.
     */
    @Test
    public void aScriptsMenuItemShowsInTheRowMenuAndRunsOnTheObject() throws Exception {
        openEditor();
        File script = new File(ProjectController.getLoadedProjectLocation(editor.activity) + "/Files/Marker.java");
        // The script's menu item renames whatever object its row stands for to "Marked".
        java.nio.file.Files.write(script.toPath(), ("import com.valrerix.enginestable.Utils.PopupMenu.*;\n"
                + "import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;\n"
                + "public class Marker extends com.valrerix.enginestable.Activities.Editor.Panels.Objects.ObjectsPanelMenu {\n"
                + "    public MenuItem getMenuItem(final GameObject object) {\n"
                + "        return new MenuItem(\"Mark\", new OnSelectedListener() {\n"
                + "            public void onSelected() { object.transform.name.set(\"Marked\"); }\n"
                + "        });\n    }\n}\n").getBytes(StandardCharsets.UTF_8));
        // The test waits, checking every 20 ms, until compiling ends, so the script's class is
        // ready before any menu is opened.
        Core.jCompiler.recompileAll();
        while (JCompiler.isCompiling()) Thread.sleep(20);
        GameObject box = add("Box", null);
        editor.frames(3);

        longPressAndPick("Box", "Mark");
        // No frames run between the pick and the check, so the rename happens during the item's
        // click.
        assertEquals("Marked", box.getName());
    }
}
