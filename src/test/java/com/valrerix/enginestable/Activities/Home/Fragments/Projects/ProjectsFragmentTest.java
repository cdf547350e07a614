package com.valrerix.enginestable.Activities.Home.Fragments.Projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Activities.Home.Fragments.Projects.Viewers.ProjectsViewer;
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

@RunWith(RobolectricTestRunner.class)
public class ProjectsFragmentTest {

    @Test
    public void theProjectsPageListsTheProjectsAndOpensTheTappedOneInTheEditor() {
        Main.attach(RuntimeEnvironment.getApplication());
        new File(ProjectController.getProjectLocation("Listed", RuntimeEnvironment.getApplication()), "Files").mkdirs();
        ProjectController.setLoadedProjectName("");
        ProjectsViewer.projects = null;

        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        ProjectsFragment fragment = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProjectsFragment) fragment = (ProjectsFragment) f;
        }
        assertNotNull(fragment);

        ListAdapter adapter = fragment.simpleList.getAdapter();
        View row = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, fragment.simpleList);
            if ("Listed".equals(((TextView) v.findViewById(R.id.tittle)).getText().toString())) row = v;
        }
        assertNotNull(row);

        row.findViewById(R.id.toucharea).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("Listed", ProjectController.getLoadedProjectName());
        assertEquals(Main.CurrentPage.Editor, Main.pageToMainListener.getCurrentPage());
    }
}
