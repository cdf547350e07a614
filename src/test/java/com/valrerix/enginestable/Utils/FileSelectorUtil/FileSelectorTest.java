/*
 * Exercises FileSelector's input and output pickers inside a real editor activity. start builds a
 * project holding Assets/wood.png and Assets/readme.txt, swaps to it and drains the main looper,
 * so it must run before any picker is shown. Each picker then appears as the latest dialog, with
 * folders in the left panel and files in the content panel. Results come back through the
 * callbacks into the shared one-slot array. The tests cover picking a texture, saving under a
 * typed name, the none button and a refused save name.
 */
package com.valrerix.enginestable.Utils.FileSelectorUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Activities.Editor.Panels.EditorSession;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.FormatDictionaries;
import com.valrerix.enginestable.Utils.ProjectFile.PFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The project file picker and the save-as picker, opened as the editor's panels open them, return
 * the project-relative file the user picks.
 */
@RunWith(RobolectricTestRunner.class)
public class FileSelectorTest {

    /**
     * A one-element array lets the lambdas assign the result. A test can preset it to a non-null
     * value to prove that a callback cleared it.
     */
    private final PFile[] picked = new PFile[1];

    /**
     * Each test passes its own project name, so files written by one test never show up in another
     * test's project.
     */
    private EditorActivity start(String name) throws Exception {
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        File project = new File(ProjectController.getProjectLocation(name, activity));
        new File(project, "Assets").mkdirs();
        for (String file : new String[]{"Assets/wood.png", "Assets/readme.txt"}) {
            try (FileOutputStream out = new FileOutputStream(new File(project, file))) {
                out.write(1);
            }
        }
        Core.swapProject(name);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static View row(Dialog dialog, int recycler, String name) {
        // Returns the row of the given list that shows name, or null when there is none; the
        // hidden-format assertion relies on the null.
        return EditorSession.row(dialog.findViewById(recycler), name);
    }

    @Test
    public void thePickerListsFilesOfTheFormatAndReturnsThePickedOne() throws Exception {
        EditorActivity activity = start("PickInput");
        FileSelector.showInput(FormatDictionaries.TEXTURE, activity, out -> picked[0] = out);
        Dialog dialog = ShadowDialog.getLatestDialog();

        row(dialog, R.id.leftPanel, "Assets").findViewById(R.id.name).performClick();
        // The picker was opened for TEXTURE, so the .txt file must be missing from the list while
        // the .png is shown.
        assertNull("other formats are hidden", row(dialog, R.id.contentPanel, "readme.txt"));
        // Tapping the row's touch area selects the file, and done then hands it to the callback.
        row(dialog, R.id.contentPanel, "wood.png").findViewById(R.id.toucharea).performClick();
        dialog.findViewById(R.id.done).performClick();

        assertNotNull(picked[0]);
        // The path is relative to the project root, not an absolute file path.
        assertEquals("Assets/wood.png", picked[0].getPath());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theSaveAsPickerReturnsTheChosenFolderAndNameWithTheFormat() throws Exception {
        EditorActivity activity = start("PickOutput");
        // The suggested path supplies the .png extension. Picking Assets and typing screen must
        // give Assets/screen.png, so the folder comes from the picker and only the extension from
        // the suggestion.
        FileSelector.showOutput("Files/shot.png", activity, out -> picked[0] = out);
        Dialog dialog = ShadowDialog.getLatestDialog();

        row(dialog, R.id.leftPanel, "Assets").findViewById(R.id.name).performClick();
        ((EditText) dialog.findViewById(R.id.name)).setText("screen");
        dialog.findViewById(R.id.done).performClick();

        assertNotNull(picked[0]);
        assertEquals("Assets/screen.png", picked[0].getPath());
    }

    @Test
    public void noneReturnsNothingAndAnInvalidSaveNameIsRefused() throws Exception {
        EditorActivity activity = start("PickErrors");
        // Preset to a non-null value, so assertNull proves that none called back with null rather
        // than not calling at all.
        picked[0] = new PFile("x");
        FileSelector.showInput(FormatDictionaries.TEXTURE, activity, out -> picked[0] = out);
        ShadowDialog.getLatestDialog().findViewById(R.id.none).performClick();
        assertNull(picked[0]);

        // This callback writes a non-null marker, so picked[0] staying null proves it was never
        // called.
        FileSelector.showOutput("Files/shot.png", activity, out -> picked[0] = new PFile("called"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText("../shot");
        // A name that climbs out of the folder must be refused with a toast, and the dialog must
        // stay open.
        dialog.findViewById(R.id.done).performClick();
        assertEquals("Invalid file name", ShadowToast.getTextOfLatestToast());
        assertNull(picked[0]);
        assertTrue(dialog.isShowing());
    }
}
