/*
 * Drives the Properties panel from a fully built editor activity. The tests type into a Transform
 * card, add a component and edit its card, including the colour picker and a dropdown, and open a
 * texture's import settings. Cards are found by adapter position after the recycler is given a
 * fixed size and laid out, because no view holders exist before layout. Some changes apply only on
 * an engine frame, so those tests step frames, through EditorSession or by calling Core's surface
 * and draw methods with a stub GL, and then read the component's fields.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Inspector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.valrerix.enginestable.Activities.Editor.Editor3DFragment;
import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Activities.Editor.Interface.Intents.OpenFileIntent;
import com.valrerix.enginestable.Activities.Editor.Panels.EditorSession;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Light.Light;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Utils.ColorPicker.ColorPickerDialog;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.World.Instantiates.InstantiateDic;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class InspectorTest {

    /**
     * From the app's start: selecting an object shows its Transform card in the Properties panel,
     * and typing a position there moves the object.
     */
    @Test
    public void editingThePositionInThePropertiesPanelMovesTheSelectedObject() {
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        Core.swapProject("Start");
        ShadowLooper.idleMainLooper();

        GameObject object = new GameObject("Box");
        Core.eventListeners.selectGameObject(object);
        ShadowLooper.idleMainLooper();

        RecyclerView list = activity.findViewById(R.id.listView);
        assertNotNull(list);
        // Gives the list a fixed 1080 by 4000 size and lays it out, so its view holders exist and
        // can be fetched by adapter position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);

        View transformCard = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Transform", ((TextView) transformCard.findViewById(R.id.tittle)).getText().toString());

        // The card opens on a tap on its bar; its second entry is the Position vector (X, Y, Z).
        transformCard.findViewById(R.id.topbar).performClick();
        LinearLayout content = transformCard.findViewById(R.id.content);
        // Child 1 is the Position entry, and the first text field inside it is X.
        TextInputEditText x = content.getChildAt(1).findViewById(R.id.tiet);
        x.setText("5.5");
        // The value is committed by the Done action, not by setText alone.
        x.onEditorAction(EditorInfo.IME_ACTION_DONE);

        assertEquals(5.5f, object.transform.getPosition().x, 0.0001f);
    }

    /**
     * A position typed in a parent's Transform card between frames carries its child, and a light
     * on the child, along from the next frame on.
     */
    @Test
    public void aPositionTypedForAParentMovesItsChildAndTheChildsLight() throws Exception {
        EditorSession editor = new EditorSession("Carry");
        GameObject floor = new GameObject("Floor"), post = new GameObject("Post");
        // A y scale of 0.5 on the parent halves the child's local y: a local y of 2 becomes a
        // global y of 1.
        floor.transform.setScale(new Vector3(1, 0.5f, 1));
        post.transform.setPosition(0, 2, 0);
        Light light = new Light(Light.Type.Point);
        post.addComponent(light);
        WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(floor, null));
        // The second argument makes the floor the parent of the post.
        WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(post, floor));
        // The objects are instantiated only during frames, so three frames run before the floor
        // can be selected.
        editor.frames(3);
        Core.eventListeners.selectGameObject(floor);
        ShadowLooper.idleMainLooper();

        View transformCard = layout(editor.activity).findViewHolderForAdapterPosition(0).itemView;
        // The card shares its open state with the object's row in the Objects tree, which may have opened it.
        if (!floor.transform.getEditor().isOpen()) transformCard.findViewById(R.id.topbar).performClick();
        TextInputEditText x = ((LinearLayout) transformCard.findViewById(R.id.content)).getChildAt(1).findViewById(R.id.tiet);
        // The post's local x is 0 and the floor's x scale is 1, so the post's global x becomes 20
        // and its light follows it.
        x.setText("20");
        x.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The new position reaches the child and its light only on the following frames.
        editor.frames(2);

        assertEquals(20f, post.transform.getGlobalPosition().x, 0.001f);
        assertEquals(1f, post.transform.getGlobalPosition().y, 0.001f);
        assertEquals(20f, light.getGlobalPosition().x, 0.001f);
    }

    /**
     * The card of a component added from "Add component" edits it: a typed float, a dropdown
     * choice and a colour from the colour picker; a component the object loses leaves the list.
     */
    @Test
    public void addComponentShowsItsCardWhoseEntriesEditItAndARemovedComponentLeaves() {
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        Core.swapProject("Start");
        ShadowLooper.idleMainLooper();
        GameObject lamp = new GameObject("Lamp");
        Core.eventListeners.selectGameObject(lamp);
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.addComponent).performClick();
        ShadowLooper.idleMainLooper();
        // The category entry is tapped first, then the component entry. tapText matches the full
        // text, so the two are told apart.
        tapText(activity, "Light  >");
        tapText(activity, "Light");
        Light light = (Light) lamp.findComponent(Component.Type.Light);
        assertNotNull(light);

        RecyclerView list = layout(activity);
        // Position 3 is the first card after the three that every object shows, so it holds the
        // newly added Light.
        View card = list.findViewHolderForAdapterPosition(3).itemView;
        assertEquals(light.getTittle(), ((TextView) card.findViewById(R.id.tittle)).getText().toString());
        card.findViewById(R.id.topbar).performClick();
        LinearLayout content = card.findViewById(R.id.content);

        // Its entries: Type (dropdown), Intensity (float), Color.
        TextInputEditText intensity = content.getChildAt(1).findViewById(R.id.tiet);
        intensity.setText("3.5");
        intensity.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(3.5f, light.intensity, 0.0001f);

        content.getChildAt(2).findViewById(R.id.color).performClick();
        // The colour button starts the picker as an activity. Robolectric only records the intent,
        // so the dialog activity is built from that intent here.
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ColorPickerDialog dialog = Robolectric.buildActivity(ColorPickerDialog.class, picker).setup().get();
        EditText hex = dialog.findViewById(R.id.hex);
        // The hex value is read as ARGB, giving opaque green. After confirm, the light's int
        // colour is the same value.
        hex.setText("#FF00FF00");
        hex.onEditorAction(EditorInfo.IME_ACTION_DONE);
        dialog.findViewById(R.id.confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0xFF00FF00, light.color.intColor);

        // The type changes on the engine thread, at the next frame.
        content.getChildAt(0).findViewById(R.id.dropdownTouchArea).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if ("Spot".equals(String.valueOf(item.getTitle()))) shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        }
        // Every GL call does nothing, and calls returning a String get an empty string, which lets
        // Core run frames without a real GL context.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class},
                (proxy, method, args) -> method.getReturnType() == String.class ? "" : null);
        Core.onSurfaceCreated(gl, null, activity, 640, 480);
        Core.onSurfaceChanged(640, 480);
        // Steps up to 50 frames and stops as soon as the type change has been applied on the
        // engine side.
        for (int i = 0; i < 50 && light.type != Light.Type.Spot; i++) {
            Core.onDrawFrame(640, 480, gl, null, activity);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(Light.Type.Spot, light.type);

        // The card count is taken before the removal, so the check does not depend on how many
        // cards the object shows.
        int cards = list.getAdapter().getItemCount();
        lamp.removeComponent(light);
        ShadowLooper.idleMainLooper();
        assertEquals(cards - 1, list.getAdapter().getItemCount());
    }

    /**
     * A texture opened from the project shows its import settings; Apply writes the processed
     * texture beside it and saves the settings with the image's size.
     */
    @Test
    public void applyInTheTextureSettingsWritesTheProcessedTextureAndItsSettings() throws Exception {
        EditorSession editor = new EditorSession("Textures");
        String project = ProjectController.getLoadedProjectLocation(editor.activity);
        new File(project, "Files").mkdirs();
        // A blank 64 by 32 PNG. Its width is what the saved settings must record.
        ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB), "png", new File(project, "Files/wall.png"));

        // The file is opened through the panels controller's intent, in the same way as opening it
        // from the project.
        Editor3DFragment.staticCalls.getPanelsController().sendIntent(new OpenFileIntent("Files/wall.png"));
        editor.frames(2);
        assertEquals("wall.png", ((TextView) editor.activity.findViewById(R.id.textureName)).getText().toString());

        ArrayList<View> found = new ArrayList<>();
        editor.activity.findViewById(R.id.scrollContent).findViewsWithText(found, "Apply", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // Apply finishes on later frames, and this toast marks the point where both files have
        // been written.
        editor.framesUntil(() -> "Texture configurations saved.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(project, "Files/wall.texture").isFile());
        String config = new String(Files.readAllBytes(new File(project, "Files/wall.png.config").toPath()), StandardCharsets.UTF_8);
        // Spaces are removed before the check, so the assertion does not depend on how the JSON is
        // formatted.
        assertTrue(config, config.replace(" ", "").contains("\"originalWidth\":64"));
    }

    /**
     * The list is sized and laid out on every call, so cards added since the last layout get view
     * holders.
     */
    private static RecyclerView layout(EditorActivity activity) {
        RecyclerView list = activity.findViewById(R.id.listView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static void tapText(EditorActivity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches parts of the text and ignores case, so "Light" would also find
        // "Light  >". Checking for equal text picks the exact entry, and a failure is thrown when
        // none matches.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (text.equals(((TextView) view).getText().toString())) {
                view.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }
}
