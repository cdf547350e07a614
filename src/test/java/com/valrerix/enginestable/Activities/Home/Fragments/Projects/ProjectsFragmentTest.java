/*
 * Tests the Projects page of the editor activity against real files in the app's storage: one test
 * restores a zip backup from the Backups tab, the other opens a listed project in the editor. Each
 * test attaches Main to the application and writes its fixture files first. It then sets the
 * viewer's static list (BackupsViewer.backups or ProjectsViewer.projects) to null before the
 * activity is built. projectsPage finds the page among the activity's fragments, and each row is
 * built from the list adapter and tapped through its toucharea.
 */
package com.valrerix.enginestable.Activities.Home.Fragments.Projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Activities.Home.Fragments.Projects.Viewers.BackupsViewer;
import com.valrerix.enginestable.Activities.Home.Fragments.Projects.Viewers.ProjectsViewer;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.R;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ProjectsFragmentTest {

    /**
     * Returns the first ProjectsFragment the activity's support fragment manager holds, or null if
     * there is none.
     */
    private static ProjectsFragment projectsPage(EditorActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProjectsFragment) return (ProjectsFragment) f;
        }
        return null;
    }

    @Test
    public void theBackupsTabRestoresABackupIntoTheProjectsDirectory() throws Exception {
        Main.attach(RuntimeEnvironment.getApplication());
        // The backup file name joins the project name, a date and time and the itsmbp extension,
        // and the file sits in the backups directory from the editor settings.
        File backup = new File(Core.settingsController.editor.getBackupsDirectory(RuntimeEnvironment.getApplication()), "Saved 2026-01-01 10.00.itsmbp");
        backup.getParentFile().mkdirs();
        // The zip holds one entry, Saved/Files/notes.txt, containing the text kept;
        // try-with-resources closes the stream so the zip is complete on disk before the page
        // lists it.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(backup))) {
            out.putNextEntry(new ZipEntry("Saved/Files/notes.txt"));
            out.write("kept".getBytes(StandardCharsets.UTF_8));
        }
        BackupsViewer.backups = null;

        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        ProjectsFragment fragment = projectsPage(activity);
        TabLayout tabs = activity.findViewById(R.id.tablayout);
        // Tab index 1 is the Backups tab; with the one file written above, its adapter must list
        // exactly one row.
        tabs.getTabAt(1).select();
        ListAdapter adapter = fragment.simpleList.getAdapter();
        assertEquals(1, adapter.getCount());

        adapter.getView(0, null, fragment.simpleList).findViewById(R.id.toucharea).performClick();
        android.widget.PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The first item of the row's popup is chosen, and the confirmation dialog's confirm
        // button is pressed after it.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();

        File restored = new File(ProjectController.getProjectLocation("Saved", activity), "Files/notes.txt");
        // Runs the main looper and sleeps 10 ms per turn, for at most 200 turns (about two
        // seconds), until the dialog title reads Nice!; the restored file is checked whether or
        // not that text appeared.
        for (int i = 0; i < 200 && !"Nice!".equals(((android.widget.TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals("kept", new String(Files.readAllBytes(restored.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void theProjectsPageListsTheProjectsAndOpensTheTappedOneInTheEditor() {
        Main.attach(RuntimeEnvironment.getApplication());
        // Creating a Files folder under the project location is all the test does to make a
        // project named Listed exist.
        new File(ProjectController.getProjectLocation("Listed", RuntimeEnvironment.getApplication()), "Files").mkdirs();
        // No project is loaded at the start, so only the tap can make Listed the loaded project.
        ProjectController.setLoadedProjectName("");
        ProjectsViewer.projects = null;

        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        ProjectsFragment fragment = projectsPage(activity);
        assertNotNull(fragment);

        ListAdapter adapter = fragment.simpleList.getAdapter();
        View row = null;
        // Every row is built, and the one whose title reads Listed is kept; projects left in
        // storage by other tests may also be listed.
        for (int i = 0; i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, fragment.simpleList);
            if ("Listed".equals(((TextView) v.findViewById(R.id.tittle)).getText().toString())) row = v;
        }
        assertNotNull(row);

        row.findViewById(R.id.toucharea).performClick();
        // After the looper runs, the tapped project must be the loaded one and the main page must
        // be Editor.
        ShadowLooper.idleMainLooper();

        assertEquals("Listed", ProjectController.getLoadedProjectName());
        assertEquals(Main.CurrentPage.Editor, Main.pageToMainListener.getCurrentPage());
    }
}
