/*
 * Tests hierarchy features of the object picker's rows. Each test opens a project through
 * EditorSession, queues objects into the world and runs frames until they exist. It then shows
 * ObjectSelector and builds the SelectorDialog activity from the started intent. The first test
 * long-presses Wheel, chooses Set parent and checks Car in the dialog that follows, expecting
 * Wheel's parent to change only after OK. The second opens Car in a four-object tree and checks
 * the order of the resulting rows.
 */
package com.valrerix.enginestable.Utils.ObjectSelectorUtil;

import static com.valrerix.enginestable.Activities.Editor.Panels.EditorSession.find;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrerix.enginestable.Activities.Editor.Panels.EditorSession;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.World.Instantiates.InstantiateDic;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * The w1280dp-h800dp-land qualifiers give every test a wide landscape screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class SelectorDialogTest {

    @Test
    public void setParentFromThePickersRowMenuMovesTheObjectUnderTheChosenOne() throws Exception {
        EditorSession editor = new EditorSession("PickerParents");
        GameObject car = new GameObject("Car"), wheel = new GameObject("Wheel");
        WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(car, null));
        WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(wheel, null));
        editor.framesUntil(() -> WorldController.loadedWorld.getObjects().contains(wheel));

        ObjectSelector.show(editor.activity, object -> { }, (GameObject) null);
        SelectorDialog picker = Robolectric.buildActivity(SelectorDialog.class,
                shadowOf(editor.activity.getApplication()).getNextStartedActivity()).setup().get();
        RecyclerView list = picker.findViewById(R.id.recycler);
        EditorSession.layout(list, 600, 2000);
        find(list, TextView.class, "Wheel").performLongClick();
        // Choosing the menu item only opens a choice dialog, so Wheel still has no parent after
        // the looper idles.
        EditorSession.pick(ShadowPopupMenu.getLatestPopupMenu(), "Set parent");
        ShadowLooper.idleMainLooper();
        assertNull(wheel.parent);

        // The parent choice is searched for in the latest dialog's window.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((CompoundButton) find(root, CompoundButton.class, "Car")).setChecked(true);
        // Only OK applies the checked choice, after which Wheel sits under Car.
        find(root, Button.class, "OK").performClick();
        assertSame(car, wheel.parent);
    }

    @Test
    public void openingAnObjectListsEachChildBelowTheOpenSiblingsBeforeIt() throws Exception {
        EditorSession editor = new EditorSession("PickerOrder");
        GameObject car = new GameObject("Car"), wheel = new GameObject("Wheel"), nut = new GameObject("Nut"), door = new GameObject("Door");
        // Builds a tree with Wheel and Door under Car and Nut under Wheel. Wheel is already open
        // while Car starts closed.
        nut.setParent(wheel);
        wheel.setParent(car);
        door.setParent(car);
        wheel.getEditor().setOpen(true);
        // Only Car is queued; its children are expected to enter the world with it.
        WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(car, null));
        editor.framesUntil(() -> WorldController.loadedWorld.getObjects().contains(car));

        ObjectSelector.show(editor.activity, object -> { }, (GameObject) null);
        SelectorDialog picker = Robolectric.buildActivity(SelectorDialog.class,
                shadowOf(editor.activity.getApplication()).getNextStartedActivity()).setup().get();
        RecyclerView list = picker.findViewById(R.id.recycler);
        EditorSession.layout(list, 600, 2000);
        ((View) find(list, TextView.class, "Car").getParent()).findViewById(R.id.open).performClick();
        // Lays the list out again after the click, so rows for the newly shown children exist.
        EditorSession.layout(list, 600, 2000);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.append(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText()).append(' ');
        }
        // Nut must come right after Wheel and before Door, so opening Car also shows the subtree
        // of its already open child in place.
        assertTrue(rows.toString(), rows.toString().contains("Car Wheel Nut Door "));
    }
}
