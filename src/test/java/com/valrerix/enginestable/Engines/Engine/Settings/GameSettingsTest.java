/*
 * Drives the editor UI to change the project's renderer and checks that the choice persists with
 * the project. It clicks the settings button found by its content description, opens the dropdown
 * in the Properties panel and picks the second popup item. It then runs frames until the saved
 * config file holds the new value. Switching to another project and back shows that the value is
 * read from that project's file and not kept in memory.
 */
package com.valrerix.enginestable.Engines.Engine.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Activities.Editor.Panels.EditorSession;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class GameSettingsTest {

    /**
     * From the top bar's project settings button: the renderer picked in the Properties panel is
     * written to the project's settings.config and read back when the project is opened again.
     */
    @Test
    public void aSettingChosenInThePropertiesPanelIsSavedAndReadBackWithTheProject() throws Exception {
        // A fresh project starts with the Lite renderer, so the later Advanced check can only pass
        // if the choice was really applied.
        EditorSession editor = new EditorSession("Settings");
        EditorActivity activity = editor.activity;
        assertEquals(GraphicsSettings.Renderer.Lite, Engine.getGameSettings().getGraphicsSettings().getRenderer());

        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, "app_settings", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Only the first view with that content description is clicked, so the top bar's button
        // must be the first match.
        found.get(0).performClick();
        // Two frames run before the dropdown is looked up inside the Properties panel's scroll
        // content.
        editor.frames(2);
        activity.findViewById(R.id.scrollContent).findViewById(R.id.dropdownTouchArea).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Index 1 is the second entry, and the title check guards against the menu order changing.
        MenuItem advanced = popup.getMenu().getItem(1);
        assertEquals("Advanced", String.valueOf(advanced.getTitle()));
        // Calling the popup's click listener directly has the same effect as tapping the menu row.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(advanced);
        // Saving may finish after the click, so frames run until the settings file exists and
        // contains the new renderer name. A null result from loadJson counts as not yet saved.
        editor.framesUntil(() -> {
            String saved = Core.classExporter.loadJson(GameSettings.FOLDER + "/" + GameSettings.FILE, activity);
            return saved != null && saved.contains("Advanced");
        });

        Core.swapProject("Other");
        // Idling the main looper runs whatever the swap queued there before the settings are read.
        ShadowLooper.idleMainLooper();
        // The other project has no saved choice, so its renderer reads Unselected, not Advanced.
        assertEquals(GraphicsSettings.Renderer.Unselected, Engine.getGameSettings().getGraphicsSettings().getRenderer());
        Core.swapProject("Settings");
        ShadowLooper.idleMainLooper();
        // Back in the first project, Advanced is read again from its own settings.config.
        assertEquals(GraphicsSettings.Renderer.Advanced, Engine.getGameSettings().getGraphicsSettings().getRenderer());
    }
}
