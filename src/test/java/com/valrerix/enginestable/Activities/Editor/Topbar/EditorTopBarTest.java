/*
 * Drives the editor's top bar through its buttons in a landscape, tablet-sized Robolectric
 * configuration and checks the engine state each tap changes: the selected object and loaded
 * world, the saved world file and backup zip, the game's run state, the fog and 3D editor
 * settings, the page bar and the started web page. Each test first calls openEditor, which keeps
 * the session and its activity in fields that the helpers read. Buttons are found by content
 * description and panel fields by their label text, and both lookups assert exactly one match.
 * Results are read from static engine state such as Core.editor, WorldController.loadedWorld and
 * GameController.
 */
package com.valrerix.enginestable.Activities.Editor.Topbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupMenu;

import com.google.android.material.textfield.TextInputEditText;
import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Activities.Editor.Panels.EditorSession;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Panel3DView;
import com.valrerix.enginestable.Activities.Webview.WebviewAct;
import com.valrerix.enginestable.Core.Components.GameController.GameController;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Light.Light;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The editor's top bar, its buttons tapped as a person does from the editor page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class EditorTopBarTest {

    /**
     * Set by openEditor at the start of each test; button and entry read activity, so openEditor
     * must run before either is used.
     */
    private EditorSession editor;
    private EditorActivity activity;

    /**
     * The project is named TopBar, and the backup test relies on that name as the prefix of the
     * backup file.
     */
    private void openEditor() throws InterruptedException {
        editor = new EditorSession("TopBar");
        activity = editor.activity;
    }

    /**
     * The top bar button showing this drawable (its content description is the drawable's name).
     */
    private View button(String drawable) {
        // Searches the whole window by content description, so a button is found wherever it sits
        // in the bar; zero or several matches fail with the drawable name as the message rather
        // than one being picked.
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, drawable, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(drawable, 1, found.size());
        return found.get(0);
    }

    @Test
    public void theNewObjectMenuAddsTheChosenObjectToTheWorldAndSelectsIt() throws Exception {
        openEditor();
        button("new_object_v2").performClick();
        // Robolectric keeps the most recently shown popup, which here is the one the new-object
        // button opened.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // find also searches submenus, so the entry is found even when it is nested under a
        // category.
        MenuItem pointLight = find(popup.getMenu(), "Point light");
        assertNotNull(pointLight);
        // The listener is called directly with the item, as a tap on that entry would call it.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(pointLight);
        editor.frames(2);

        GameObject selected = Core.editor.inspectorConfig.selectedGameObject;
        assertEquals("Point light", selected.getName());
        assertTrue(WorldController.loadedWorld.objects.contains(selected));
        // The object must carry a light component of point type, not just have that name.
        assertEquals(Light.Type.Point, ((Light) selected.findComponent(Component.Type.Light)).type);
    }

    /**
     * Depth-first search by title over a menu and its submenus, in item order; it returns the
     * first match or null. Titles are compared through String.valueOf, so a styled title matches
     * by its text.
     */
    private static MenuItem find(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.equals(String.valueOf(item.getTitle()))) return item;
            if (item.hasSubMenu()) {
                MenuItem inner = find(item.getSubMenu(), title);
                if (inner != null) return inner;
            }
        }
        return null;
    }

    @Test
    public void saveWritesTheWorldAndBackupZipsTheProject() throws Exception {
        openEditor();
        // A fresh object with a distinct name lets the written world file be searched for it.
        GameObject saved = new GameObject("Saved object");
        WorldController.loadedWorld.objects.add(saved);

        button("diskette").performClick();
        editor.framesUntil(() -> "Project saved!".equals(ShadowToast.getTextOfLatestToast()));
        // The world file is read from Files/Worlds/World.world under the loaded project's
        // location, and only after the save toast has appeared.
        File world = new File(ProjectController.getLoadedProjectLocation(activity) + "/Files/Worlds/World.world");
        assertTrue(new String(Files.readAllBytes(world.toPath()), StandardCharsets.UTF_8).contains("Saved object"));

        button("save_backup").performClick();
        editor.framesUntil(() -> "Backup created successfully".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one backup may exist, and its name must start with the project name followed by
        // a space; listFiles returns null when the directory is missing, which makes this line
        // throw.
        File[] backups = new File(Core.settingsController.editor.getBackupsDirectory(activity)).listFiles();
        assertEquals(1, backups.length);
        assertTrue(backups[0].getName().startsWith("TopBar "));
    }

    @Test
    public void playPauseAndStopTogglesDriveTheGame() throws Exception {
        openEditor();
        // Frames run only until the game is running unpaused; the pause, resume and stop taps are
        // then checked at once, with no frames in between.
        button("topbar_play").performClick();
        editor.framesUntil(GameController::isRunningExcludePaused);
        button("topbar_pause").performClick();
        assertTrue(GameController.isPaused());
        button("topbar_play").performClick();
        assertTrue(GameController.isRunningExcludePaused());
        button("topbar_stop").performClick();
        assertTrue(GameController.isStopped());
        // After stop, frames run until a world is loaded again.
        editor.framesUntil(WorldController::isLoaded);
    }

    /**
     * The settings buttons float their panels below them: Fog settings edits the world's light
     * settings through its entries, the 3D editor settings through a class panel of its fields.
     */
    @Test
    public void settingsButtonsFloatPanelsWhoseEntriesEditTheSettings() throws Exception {
        openEditor();
        button("fog_settings").performClick();
        editor.frames(3);
        // Typing 12.5 into Fog start and pressing done must set fogStart to exactly 12.5f; the
        // delta of 0 allows no rounding.
        type(entry("Fog start"), "12.5");
        assertEquals(12.5f, WorldController.loadedWorld.getLigthSettings().fogStart, 0f);

        button("setting_3d_editor").performClick();
        editor.frames(3);
        // The 3D editor settings panel labels its entries by field name, so the label here is
        // horizontalSlideSens exactly as the field is spelled.
        type(entry("horizontalSlideSens"), "7");
        assertEquals(7f, Panel3DView.settings.horizontalSlideSens, 0f);
    }

    /**
     * The text field of the entry labelled so in a shown panel.
     */
    private TextInputEditText entry(String label) {
        // Finds the label by its visible text, then walks up its parents to the nearest ancestor
        // that holds a view with id tiet, which is that entry's text field.
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(label, 1, found.size());
        View view = found.get(0);
        while (view.findViewById(R.id.tiet) == null) view = (View) view.getParent();
        return view.findViewById(R.id.tiet);
    }

    /**
     * The text is set first and the done action sent after it, as a keyboard's done key would send
     * it.
     */
    private static void type(TextInputEditText field, String text) {
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * The arrow at the bar's end folds the main page bar out and back; the help button opens the
     * legal information in the app's web page.
     */
    @Test
    public void theArrowOpensAndClosesThePageBarAndHelpOpensTheLegalPage() throws Exception {
        openEditor();
        View pageBar = activity.findViewById(R.id.pagebar);
        // The page bar starts hidden; the first tap on openCM shows it at once and the second
        // hides it.
        assertEquals(View.GONE, pageBar.getVisibility());
        activity.findViewById(R.id.openCM).performClick();
        assertEquals(View.VISIBLE, pageBar.getVisibility());
        activity.findViewById(R.id.openCM).performClick();
        // It fades out before it is gone.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, pageBar.getVisibility());

        button("interrogation").performClick();
        // Help must start WebviewAct with the legal information URL in its URL extra.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewAct.class.getName(), page.getComponent().getClassName());
        assertEquals(EditorActivity.LEGAL_INFORMATION_URL, page.getStringExtra("URL"));
    }
}
