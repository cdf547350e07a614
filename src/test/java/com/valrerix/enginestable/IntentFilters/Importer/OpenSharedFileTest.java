/*
 * Starts the importer activity with an ACTION_SEND intent for a three-byte PNG file in the app
 * cache, as another app would. The test then taps a project row and a folder row in the right
 * pager's list. After each tap it runs the main looper so the list can refresh. It confirms and
 * checks that the same bytes now sit in that project folder under the file's own name. row finds a
 * list entry by its visible name.
 */
package com.valrerix.enginestable.IntentFilters.Importer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * A file shared from another app is shown in the importer; picking a folder of a project and
 * confirming copies it there.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenSharedFileTest {

    private static TextView row(View pager, String name) {
        RecyclerView list = pager.findViewById(R.id.recycler);
        // A list that was never laid out has no child rows, so it is measured and laid out at 600
        // x 2000 pixels first; rows beyond that height would not be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.name);
            // Returns the first row whose name text matches, or null if none does.
            if (text != null && name.equals(text.getText().toString())) return text;
        }
        return null;
    }

    @Test
    public void aSharedFileIsCopiedIntoTheChosenProjectFolder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Main.attach(context);
        File project = new File(ProjectController.getProjectLocation("ShareTarget", context));
        // The project and its Textures folder exist before the importer opens, so both can appear
        // in its lists.
        new File(project, "Textures").mkdirs();
        File shared = new File(context.getCacheDir(), "outside/photo.png");
        shared.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(shared)) {
            out.write(new byte[]{1, 2, 3});
        }

        // The file is passed as a file Uri in EXTRA_STREAM, with an image MIME type.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
        OpenSharedFile activity = Robolectric.buildActivity(OpenSharedFile.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        View folders = activity.findViewById(R.id.rightViewPager);

        TextView projectRow = row(folders, "ShareTarget");
        assertNotNull(projectRow);
        projectRow.performClick();
        ShadowLooper.idleMainLooper();
        TextView folderRow = row(folders, "Textures");
        assertNotNull(folderRow);
        folderRow.performClick();
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.confirm).performClick();
        ShadowLooper.idleMainLooper();

        // The bytes match the source exactly, and the copy keeps the name photo.png inside
        // Textures.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(project, "Textures/photo.png").toPath()));
    }
}
