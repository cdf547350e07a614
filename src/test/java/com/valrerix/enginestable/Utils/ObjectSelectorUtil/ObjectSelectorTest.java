/*
 * Tests ObjectSelector from both ends. The first test loads a project, adds a Car object through
 * the world's instantiate queue and runs frames until it appears. It then shows the selector,
 * builds the started SelectorDialog activity, taps Car's name and sends, expecting the same object
 * back in the callback. The second test checks that show keeps the ComponentSearch it is given in
 * the static componentSearch field. Each world change is awaited with framesUntil because the
 * queued object appears only as frames run.
 */
package com.valrerix.enginestable.Utils.ObjectSelectorUtil;

import static com.valrerix.enginestable.Activities.Editor.Panels.EditorSession.framesUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.World.Instantiates.InstantiateDic;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The scene-object picker, opened as an inspector object entry opens it, lists the world's objects
 * and returns the one the user taps.
 */
@RunWith(RobolectricTestRunner.class)
public class ObjectSelectorTest {

    @Test
    public void theTappedObjectIsReturnedToTheCaller() throws Exception {
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        Core.swapProject("PickObject");
        // Waits for the world to load before loadedWorld is touched.
        framesUntil(activity, WorldController::isLoaded);
        GameObject car = new GameObject("Car");
        // Objects enter the world through the toInstantiate queue rather than being added
        // directly.
        WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(car, null));
        framesUntil(activity, () -> WorldController.loadedWorld.getObjects().contains(car));

        final GameObject[] picked = new GameObject[1];
        // The cast chooses the GameObject overload over the ComponentSearch one used in the second
        // test.
        ObjectSelector.show(activity, object -> picked[0] = object, (GameObject) null);
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(SelectorDialog.class.getName(), intent.getComponent().getClassName());
        SelectorDialog dialog = Robolectric.buildActivity(SelectorDialog.class, intent).setup().get();

        RecyclerView list = dialog.findViewById(R.id.recycler);
        // An exact 600 by 2000 measure and layout create the rows, so Car's name view can be
        // found.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 2000);
        View carRow = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.name);
            if ("Car".equals(name.getText().toString())) carRow = name;
        }
        assertNotNull(carRow);
        // Tapping the name selects Car; send then delivers it and finishes the dialog.
        carRow.performClick();
        dialog.findViewById(R.id.send).performClick();

        // assertSame requires the caller to get the very object that is in the world.
        assertSame(car, picked[0]);
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void theSearchGivenToShowIsKeptForTheDialog() {
        ComponentSearch search = new ComponentSearch() {
            public boolean match(Component component) { return true; }
            public String getTittle() { return "Light"; }
        };
        // The application context is enough here, because only the stored search is checked.
        ObjectSelector.show(RuntimeEnvironment.getApplication(), object -> { }, search);
        assertSame(search, ObjectSelector.componentSearch);
    }
}
