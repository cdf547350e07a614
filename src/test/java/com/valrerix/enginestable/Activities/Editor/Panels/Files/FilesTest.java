package com.valrerix.enginestable.Activities.Editor.Panels.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.R;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * From the app's start: the Files panel lists the loaded project's folders and files, and its
 * long-press menu creates a folder, duplicates a file and deletes one.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {

    private File project;

    private EditorActivity start(String name) throws Exception {
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        project = new File(ProjectController.getProjectLocation(name, activity));
        new File(project, "Assets").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(project, "Assets/readme.txt"))) {
            out.write("hello".getBytes());
        }
        Core.swapProject(name);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return activity;
    }

    private static View row(EditorActivity activity, int recycler, String name) {
        RecyclerView list = activity.findViewById(recycler);
        assertNotNull(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), name)) return list.getChildAt(i);
        }
        return null;
    }

    private static boolean find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (find(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static void longClickAndPick(View row, String title) {
        View touch = row.findViewById(R.id.toucharea) != null ? row.findViewById(R.id.toucharea) : row;
        touch.performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = item(popup.getMenu(), title);
        assertNotNull(title, item);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
    }

    private static MenuItem item(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem m = menu.getItem(i);
            if (title.contentEquals(m.getTitle())) return m;
            if (m.hasSubMenu() && item(m.getSubMenu(), title) != null) return item(m.getSubMenu(), title);
        }
        return null;
    }

    private static void confirm(String name) {
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        if (name != null) {
            EditText input = (EditText) ((ViewGroup) dialog.findViewById(cn.pedant.SweetAlert.R.id.custom_view_container)).getChildAt(0);
            input.setText(name);
        }
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void thePanelListsTheProjectAndCreatesAFolderFromTheFolderMenu() throws Exception {
        EditorActivity activity = start("FilesPanel");
        View assets = row(activity, R.id.leftPanel, "Assets");
        assertNotNull(assets);

        longClickAndPick(assets, activity.getString(R.string.activity_editor_pfilelongclick_new_folder));
        confirm("Levels");

        assertTrue(new File(project, "Assets/Levels").isDirectory());
    }

    @Test
    public void aFileIsDuplicatedAndDeletedFromItsMenu() throws Exception {
        EditorActivity activity = start("FilesRefactor");
        row(activity, R.id.leftPanel, "Assets").findViewById(R.id.name).performClick();
        ShadowLooper.idleMainLooper();
        View readme = row(activity, R.id.contentPanel, "readme.txt");
        assertNotNull(readme);

        longClickAndPick(readme, activity.getString(R.string.activity_editor_refactor_duplicate));
        confirm(null);
        File copy = new File(project, "Assets/readme_copy.txt");
        assertTrue(copy.isFile());
        assertEquals(5, copy.length());

        longClickAndPick(readme, activity.getString(R.string.activity_editor_pfilelongclick_delete));
        confirm(null);
        assertFalse(new File(project, "Assets/readme.txt").exists());
    }
}
