/*
 * Drives the new-project flow end to end under Robolectric, with a SignedInServer rule that holds
 * one free store package. The editor's new-project button starts NewProjectActivity, whose grid
 * lists that package as a template. Tapping the template opens a SweetAlert dialog for the name,
 * and confirming it creates the project and loads it. The await helper advances the main looper
 * and real time together, because the work runs on other threads, and it builds any Dexter
 * permission screen that either activity starts. The checks cover the finished activity, the
 * loaded project, the Editor page, the copied script's text and a single entry in
 * ProjectsViewer.projects.
 */
package com.valrerix.enginestable.Activities.Utils.NewProject;

import static com.valrerix.enginestable.Activities.Social.SignedInServer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.karumi.dexter.DexterActivity;
import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Activities.Home.Fragments.Projects.Viewers.ProjectsViewer;
import com.valrerix.enginestable.Activities.Home.ProjectFolder;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Activities.Social.SignedInServer;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.R;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NewProjectActivityTest {

    @Rule
    public final SignedInServer server = new SignedInServer();

    /** Runs posted UI work and real threads, opening the permission screens Dexter asks for. */
    private static void await(EditorActivity editor, NewProjectActivity activity, java.util.function.BooleanSupplier done) throws Exception {
        // Runs at most 500 rounds, each advancing 100 ms of looper time plus 10 ms of real sleep,
        // and stops early once done holds. It never fails on a timeout; the caller's asserts catch
        // that.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            for (android.app.Activity a : new android.app.Activity[]{editor, activity}) {
                Intent next = shadowOf(a).getNextStartedActivity();
                // getNextStartedActivity also consumes intents that are not Dexter's, and those
                // are dropped without being built.
                if (next != null && DexterActivity.class.getName().equals(next.getComponent().getClassName())) {
                    Robolectric.buildActivity(DexterActivity.class, next).setup();
                }
            }
            // Idling the looper only moves simulated time, so this real sleep is what lets
            // background threads make progress.
            Thread.sleep(10);
        }
    }

    @Test
    public void aTemplateFromTheStoreBecomesANewProjectOpenedInTheEditor() throws Exception {
        // Puts exactly one package in the store, which is why the grid is later expected to hold a
        // single item.
        String packId = server.freePackage("maker", "Car", "name", "Racer", "categories", "(51)");

        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        // The permission is granted on the application before the new-project screen exists, so
        // checks made from that screen see INTERNET as held.
        shadowOf(editor.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        editor.findViewById(R.id.newproject).performClick();
        // Under Robolectric the click only records the intent. The activity is then built by hand
        // from that same intent.
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(NewProjectActivity.class.getName(), intent.getComponent().getClassName());
        NewProjectActivity activity = Robolectric.buildActivity(NewProjectActivity.class, intent).setup().get();

        final GridView grid = activity.findViewById(R.id.gridView);
        await(editor, activity, () -> grid.getAdapter().getCount() > 0);
        ListAdapter adapter = grid.getAdapter();
        assertEquals(1, adapter.getCount());
        // getView with a null convertView inflates a fresh item, and clicking it runs the listener
        // the adapter set, which opens the naming dialog.
        adapter.getView(0, null, grid).performClick();

        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        // The name field is taken as the first child of the dialog's custom view container.
        EditText name = (EditText) ((android.view.ViewGroup) dialog.findViewById(cn.pedant.SweetAlert.R.id.custom_view_container)).getChildAt(0);
        name.setText("Rally");
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();

        final File script = new File(ProjectController.getProjectLocation("Rally", activity), "Scripts/Car.java");
        // Both conditions must hold: the new-project screen has finished and the main page has
        // switched to Editor.
        await(editor, activity, () -> activity.isFinishing() && Main.pageToMainListener.getCurrentPage() == Main.CurrentPage.Editor);

        assertTrue(activity.isFinishing());
        assertEquals("Rally", ProjectController.getLoadedProjectName());
        assertEquals(Main.CurrentPage.Editor, Main.pageToMainListener.getCurrentPage());
        // Compares the whole file content byte for byte as UTF-8, not just whether the file
        // exists.
        assertEquals("public class Car {}", new String(Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8));

        // The Projects page lists the new project once.
        int listed = 0;
        // Counts matches instead of checking for one, so a duplicate entry would fail the test.
        for (ProjectFolder project : ProjectsViewer.projects) {
            if (project.tittle.equals("Rally")) listed++;
        }
        assertEquals(1, listed);
    }
}
