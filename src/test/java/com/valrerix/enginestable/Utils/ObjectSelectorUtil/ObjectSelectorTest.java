package com.valrerix.enginestable.Utils.ObjectSelectorUtil;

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
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.World.Instantiates.InstantiateDic;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

/**
 * The scene-object picker, opened as an inspector object entry opens it, lists the world's objects
 * and returns the one the user taps.
 */
@RunWith(RobolectricTestRunner.class)
public class ObjectSelectorTest {

    private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class},
            (proxy, method, args) -> method.getReturnType() == String.class ? "" : null);

    private static void framesUntil(EditorActivity activity, BooleanSupplier condition) throws Exception {
        Core.onSurfaceCreated(GL, null, activity, 640, 480);
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Core.onDrawFrame(640, 480, GL, null, activity);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void theTappedObjectIsReturnedToTheCaller() throws Exception {
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        Core.swapProject("PickObject");
        framesUntil(activity, WorldController::isLoaded);
        GameObject car = new GameObject("Car");
        WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(car, null));
        framesUntil(activity, () -> WorldController.loadedWorld.getObjects().contains(car));

        final GameObject[] picked = new GameObject[1];
        ObjectSelector.show(activity, object -> picked[0] = object, (GameObject) null);
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(SelectorDialog.class.getName(), intent.getComponent().getClassName());
        SelectorDialog dialog = Robolectric.buildActivity(SelectorDialog.class, intent).setup().get();

        RecyclerView list = dialog.findViewById(R.id.recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 2000);
        View carRow = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.name);
            if ("Car".equals(name.getText().toString())) carRow = name;
        }
        assertNotNull(carRow);
        carRow.performClick();
        dialog.findViewById(R.id.send).performClick();

        assertSame(car, picked[0]);
        assertTrue(dialog.isFinishing());
    }
}
