/*
 * Checks that the texture file picker shown to a user without Plus puts one ad row after the files
 * and that the row stays blank. The test writes wood.png into a fresh project's Assets folder,
 * swaps to that project, opens the picker, clicks the Assets folder in the left panel and lays out
 * the content panel to read its rows. The two helpers find a row by its visible text and force a
 * RecyclerView through measure and layout, so that its rows exist as child views to inspect.
 */
package com.valrerix.enginestable.Utils.FileExplorer.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.FileSelectorUtil.FileSelector;
import com.valrerix.enginestable.Utils.FormatDictionaries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ADElementTest {

    /**
     * Depth-first search of a view tree for a TextView whose text equals the string exactly. It
     * returns true at the first match and false for a leaf that is neither a matching TextView nor
     * a group.
     */
    private static boolean has(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (has(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * Measures and lays out the list at exactly 600 by 2000 pixels, so the adapter binds enough
     * rows for the few items here to appear as children.
     */
    private static RecyclerView laidOut(Dialog dialog, int id) {
        RecyclerView list = dialog.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 2000);
        return list;
    }

    @Test
    public void theFilePickerOfAFreeUserHoldsOneAdRowThatStaysEmpty() throws Exception {
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        File assets = new File(ProjectController.getProjectLocation("AdRow", activity), "Assets");
        assets.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(assets, "wood.png"))) {
            // The content does not matter here; the test only needs a .png file to exist in
            // Assets.
            out.write(1);
        }
        Core.swapProject("AdRow");
        ShadowLooper.idleMainLooper();
        // The ad row is expected only for users without Plus, so the test first confirms the fresh
        // project's user is one.
        assertFalse(Core.settingsController.userController.isPlus());

        FileSelector.showInput(FormatDictionaries.TEXTURE, activity, out -> { });
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView folders = laidOut(dialog, R.id.leftPanel);
        // Clicks the name of each row that shows Assets, which opens that folder in the content
        // panel.
        for (int i = 0; i < folders.getChildCount(); i++) {
            if (has(folders.getChildAt(i), "Assets")) folders.getChildAt(i).findViewById(R.id.name).performClick();
        }

        // The file, then the ad placeholder: the ad stand-in finds no ad, so the row shows nothing.
        RecyclerView files = laidOut(dialog, R.id.contentPanel);
        // Two children: the wood.png row, then the ad row.
        assertEquals(2, files.getChildCount());
        View adRow = files.getChildAt(1);
        // The test expects view type 1 for the ad row, setting it apart from the file row.
        assertEquals(1, files.getChildViewHolder(adRow).getItemViewType());
        assertEquals("", ((TextView) adRow.findViewById(R.id.ad_headline)).getText().toString());
    }
}
