/*
 * Runs the editor's light baking end to end: a box and a point light are added to the world, the
 * bake tool is opened from the top bar, and the box is chosen in its list. The first bake attempt,
 * with nothing chosen, must only show a message. The second writes a PNG light map into the
 * project, which is checked for lit pixels. The map must then be set as the lightMap texture of
 * the box's material.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.BakeGeneratorPanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Activities.Editor.Panels.EditorSession;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Light.Light;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.World.Instantiates.InstantiateDic;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;

/**
 * "Bake lighting" from the editor's top bar: the object chosen in the floating panel gets a light
 * map traced on the CPU from the world's point light, saved in the project and set on its material.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class BakeGeneratorPanelTest {

    private EditorSession session;
    private EditorActivity activity;

    @Test
    public void bakesALightMapForTheChosenObject() throws Exception {
        // Frames 20 ms apart; none run between choosing the renderer and setting up the scene.
        session = new EditorSession("Bake", false, 300, 20, 0);
        activity = session.activity;

        // The lamp sits 3 units above the origin, so its light reaches the cube at the origin.
        GameObject box = new GameObject("Box");
        ModelRenderer renderer = new ModelRenderer("Engine/Primitives/Models/cube.obj", true);
        renderer.setMaterial(new Material());
        box.addComponent(renderer);
        GameObject lamp = new GameObject(new Transform("Lamp", new Vector3(0, 3, 0)));
        lamp.addComponent(new Light());
        WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(box, null));
        WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(lamp, null));
        // Objects are queued for instantiation; the wait ends once the renderer has loaded its
        // model, checking up to 100 times 20 ms apart.
        session.framesUntil(() -> renderer.getVertex() != null, 100, 20);

        session.tool("bake").performClick();
        session.frames(3);
        ArrayList<View> buttons = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(buttons, "Bake", View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText also matches text that only contains "Bake", so only views whose text
        // is exactly "Bake" are kept.
        buttons.removeIf(b -> !"Bake".equals(((TextView) b).getText().toString()));
        // The button's parent is the panel: child 0 is the object list and child 1 the status
        // text.
        View panel = (View) buttons.get(0).getParent();
        TextView status = (TextView) ((ViewGroup) panel).getChildAt(1);
        buttons.get(0).performClick();
        session.frames(1);
        assertEquals("Choose at least one object.", status.getText().toString());

        RecyclerView rows = (RecyclerView) ((ViewGroup) panel).getChildAt(0);
        // The RecyclerView is measured and laid out by hand at 800x2000 so that it creates the row
        // views searched below.
        rows.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 800, 2000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.name);
            if ("Box".equals(name.getText().toString())) findCheckBox(rows.getChildAt(i)).performClick();
        }
        buttons.get(0).performClick();
        // Baking takes a number of frames, so the status is polled until it starts with "Baked".
        session.framesUntil(() -> status.getText().toString().startsWith("Baked"), 3000, 20);
        assertEquals("Baked 1 light map(s).", status.getText().toString());

        File map = new File(ProjectController.getLoadedProjectLocation(activity) + "/Files/Lightmaps/Box_lightmap.png");
        Bitmap bitmap = BitmapFactory.decodeFile(map.getAbsolutePath());
        // Counts the pixels with any red; at least one must be lit by the lamp.
        int lit = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (Color.red(bitmap.getPixel(x, y)) > 0) lit++;
            }
        }
        assertTrue(lit > 0);
        // Two more frames let the material pick up the new light map before it is checked.
        session.frames(2);
        assertEquals("Files/Lightmaps/Box_lightmap.png", renderer.getMaterial().findTextureFile("lightMap"));
    }

    /**
     * Depth-first search returning the first CheckBox at or below the view, or null when there is
     * none.
     */
    private static CheckBox findCheckBox(View view) {
        if (view instanceof CheckBox) return (CheckBox) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CheckBox found = findCheckBox(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
