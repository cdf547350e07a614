/*
 * Tests the Objects panel's hierarchy tree by building scenes and acting on the tree's rows. Each
 * test queues GameObjects on the loaded world's toInstantiate list, each with the parent it should
 * start under or null for the top level. It then opens the panel through an EditorSession and runs
 * frames so the objects exist and the tree shows them. Rows are reached by laying out the
 * RecyclerView and searching its views for their text. Long-clicks open row popups, whose items
 * are picked directly, and each test checks the result on the GameObjects themselves: parent,
 * rotation, component counts or the order of rows.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Objects;

import static com.valrerix.enginestable.Activities.Editor.Panels.EditorSession.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrerix.enginestable.Activities.Editor.Panels.EditorSession;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Collider.Collider;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.World.Instantiates.InstantiateDic;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The qualifiers give a 1280 by 800 dp landscape screen, so the editor lays out as on a wide
 * tablet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ObjectsTest {

    @Test
    public void setParentFromAnObjectsMenuMovesItUnderTheChosenObject() throws Exception {
        // Each test works in a session of its own name.
        EditorSession editor = new EditorSession("Parents");
        GameObject car = new GameObject("Car"), wheel = new GameObject("Wheel");
        car.transform.getPosition().set(10, 0, 0);
        wheel.transform.getPosition().set(1, 0, 0);
        // A null second argument queues the object with no parent; the tree reads it only after
        // frames have run.
        WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(car, null));
        WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(wheel, null));
        Objects objects = editor.openPanel("Objects", Objects.class);
        // Three frames let the queued objects be instantiated and the tree catch up before its
        // rows are read.
        editor.frames(3);
        // Wheel starts with no parent, so the later assertSame can only pass through the menu
        // action.
        assertNull(wheel.parent);

        RecyclerView tree = objects.rootView.findViewById(R.id.recyclerView);
        // Laying the list out at 600 by 2000 makes its rows real child views that find can reach.
        EditorSession.layout(tree, 600, 2000);
        find(tree, TextView.class, "Wheel").performLongClick();
        EditorSession.pick(ShadowPopupMenu.getLatestPopupMenu(), "Set parent");
        // Running the main looper's posted work lets the parent chooser dialog appear before it is
        // looked up.
        ShadowLooper.idleMainLooper();

        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        // Finding the title ties this dialog to the parent chooser and not to some other dialog.
        find(root, TextView.class, "Select the parent");
        ((CompoundButton) find(root, CompoundButton.class, "Car")).setChecked(true);
        find(root, Button.class, "OK").performClick();
        // The parent is set as soon as OK is clicked, before any frame runs.
        assertSame(car, wheel.parent);
        // From the next frame on, Wheel is drawn at Car's place times its own
        editor.frames(2);
        // Car's x of 10 plus Wheel's local x of 1 gives 11.
        assertEquals(11f, wheel.transform.getGlobalPositionX(), 0.001f);
    }

    @Test
    public void randomizingChildRotationYKeepsTheirXAndZ() throws Exception {
        EditorSession editor = new EditorSession("Randomize");
        GameObject car = new GameObject("Car"), wheel = new GameObject("Wheel");
        // The Euler angles 30 and 20 on X and Z are what the utility must leave as they are.
        wheel.transform.getRotation().fromEuler(30, 0, 20);
        WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(car, null));
        WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(wheel, car));
        Objects objects = editor.openPanel("Objects", Objects.class);
        editor.frames(3);

        // Item 0 of Car's Utils submenu is the action the test name calls randomizing the
        // children's rotation Y.
        chooseUtils(objects, "Car", 0);
        // A tolerance of 0.1 degree allows for the round trip through the rotation's Euler
        // conversion.
        assertEquals(30f, wheel.transform.getRotation().getEulerX(), 0.1f);
        assertEquals(20f, wheel.transform.getRotation().getEulerZ(), 0.1f);
    }

    @Test
    public void collapsingChildrenComponentsMovesEveryOneOfThem() throws Exception {
        EditorSession editor = new EditorSession("Collapse");
        GameObject car = new GameObject("Car"), wheel = new GameObject("Wheel"), rim = new GameObject("Rim");
        // Wheel gets two colliders and Rim, a grandchild of Car, gets one, so a collapse must
        // reach below the first level.
        wheel.addComponent(new Collider());
        wheel.addComponent(new Collider());
        rim.addComponent(new Collider());
        WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(car, null));
        WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(wheel, car));
        WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(rim, wheel));
        Objects objects = editor.openPanel("Objects", Objects.class);
        editor.frames(3);

        // Item 3 of Car's Utils submenu is the collapse of the children's components.
        chooseUtils(objects, "Car", 3);
        assertEquals(0, wheel.componentCount());
        assertEquals(0, rim.componentCount());
        // Car ends with 3: Wheel's two plus Rim's one.
        assertEquals(3, car.componentCount());
    }

    @Test
    public void anOpenObjectMovedUnderAnotherTakesItsChildRowsAlong() throws Exception {
        EditorSession editor = new EditorSession("Move");
        GameObject car = new GameObject("Car"), garage = new GameObject("Garage");
        WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(car, null));
        WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(new GameObject("Wheel"), car));
        WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(garage, null));
        // Here the frames run before the panel opens, so the tree is built from objects that
        // already exist.
        editor.frames(3);
        Objects objects = editor.openPanel("Objects", Objects.class);
        RecyclerView tree = objects.rootView.findViewById(R.id.recyclerView);
        // The layout's own Objects panel opens Car's row, once a second, when it sees Wheel came;
        // the click would then close it.
        if (!car.getEditor().isOpen()) EditorSession.row(tree, "Car").findViewById(R.id.open).performClick();
        editor.frames(3);
        // Car is reparented in the model; the tree must notice it without any click.
        car.setParent(garage);
        // Garage opens as it gains a child; the Wheel row moves with Car and none stays behind.
        List<String> expected = Arrays.asList("Main Camera", "Sun Light", "Garage", "Car", "Wheel");
        // The rows are polled for up to 300 frames with a 10 ms pause after each, as the tree
        // catches up over frames and time rather than at once.
        for (int i = 0; i < 300 && !expected.equals(rows(tree)); i++) {
            editor.frames(1);
            Thread.sleep(10);
        }
        assertEquals(expected, rows(tree));
    }

    /** Long-clicks the object's row and picks the Utils submenu's item. */
    private static void chooseUtils(Objects objects, String row, int item) {
        RecyclerView tree = objects.rootView.findViewById(R.id.recyclerView);
        EditorSession.layout(tree, 600, 2000);
        find(tree, TextView.class, row).performLongClick();
        android.widget.PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        android.view.Menu utils = null;
        // Only top-level items are searched; if several were titled Utils, the last one's submenu
        // would be used.
        for (int i = 0; i < popup.getMenu().size(); i++) {
            if ("Utils".contentEquals(popup.getMenu().getItem(i).getTitle())) utils = popup.getMenu().getItem(i).getSubMenu();
        }
        // The popup's listener is called with the submenu item directly, as a tap on that item
        // would do.
        org.robolectric.Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(utils.getItem(item));
    }

    private static List<String> rows(RecyclerView tree) {
        // Only rows laid out within the 2000 pixel height are read, in their on-screen order, from
        // each row's name view.
        EditorSession.layout(tree, 600, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < tree.getChildCount(); i++) {
            rows.add(((TextView) tree.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return rows;
    }
}
