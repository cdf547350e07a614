/*
 * Drives the Cloud build page of the editor activity against the server that the SignedInServer
 * rule provides. In the first test, one account is given coins and a build request directly on the
 * server data. The page is then shown signed out, the user signs in from the Projects tab and
 * comes back, and the test waits for the grid to fill before opening the build. The second test
 * signs in an account with no builds and waits for the empty placeholder. Each page is reached by
 * clicking its tab at the index EditorActivity.indexOf gives.
 */
package com.valrerix.enginestable.Activities.Social.CloudBuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Activities.Social.SignedInServer;
import com.valrerix.enginestable.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

/**
 * The Cloud build page lists the user's builds from the server, also when signed in after it was
 * first shown; tapping one opens BuildViewer with its names and status.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudBuildFragmentTest {

    @Rule
    public final SignedInServer server = new SignedInServer();

    @Test
    public void thePageListsTheServersBuildsAndOpensOne() throws Exception {
        Map<String, String> form = new HashMap<>();
        // The form starts as the account's credentials, so the reward and build calls act for that
        // user; the raw Map cast lets the account's Object-valued map be copied into a String map.
        form.putAll((Map) server.account("lister"));
        // The form is sent four times with credentials only; the package, app name and project
        // fields are added only after that, for the build request.
        for (int i = 0; i < 4; i++) server.data().rewardCoins(form);
        form.put("packagename", "com.acme.racer");
        form.put("appname", "Racer");
        form.put("local_project_name", "RacerProject");
        server.data().requestBuild(form);

        // The page is first seen signed out; the user signs in on another page and comes back.
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        SmartTabLayout tabs = editor.findViewById(R.id.pagebar);
        tabs.getTabAt(EditorActivity.indexOf(Main.CurrentPage.CloudBuild)).performClick();
        CloudBuildFragment page = null;
        for (Fragment fragment : editor.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CloudBuildFragment) page = (CloudBuildFragment) fragment;
        }
        // The same fragment instance is checked before and after sign-in: it shows the sign-in
        // text while signed out and no longer shows it after the user returns through the Projects
        // tab.
        assertNotNull(SignedInServer.withText(page.getView(), "Sign in to see your cloud builds"));
        tabs.getTabAt(EditorActivity.indexOf(Main.CurrentPage.Projects)).performClick();
        SignedInServer.signIn((Map) form, RuntimeEnvironment.getApplication());
        tabs.getTabAt(EditorActivity.indexOf(Main.CurrentPage.CloudBuild)).performClick();
        assertNull(SignedInServer.withText(page.getView(), "Sign in to see your cloud builds"));

        GridView grid = page.simpleList;
        // Runs the main looper and sleeps 10 ms per turn, for at most 500 turns (about five
        // seconds), until the adapter exists and is not empty; the next assertion reports a list
        // that never came.
        for (int i = 0; i < 500 && (grid.getAdapter() == null || grid.getAdapter().isEmpty()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertNotNull("no build list", grid.getAdapter());
        assertEquals(1, grid.getAdapter().getCount());
        View row = grid.getAdapter().getView(0, null, grid);
        // The row shows the app name as its title and the local project name in its username
        // field.
        assertEquals("Racer", ((TextView) row.findViewById(R.id.tittle)).getText().toString());
        assertEquals("RacerProject", ((TextView) row.findViewById(R.id.username)).getText().toString());

        row.findViewById(R.id.toucharea).performClick();
        Intent opened = shadowOf(editor).getNextStartedActivity();
        assertEquals(BuildViewer.class.getName(), opened.getComponent().getClassName());

        BuildViewer viewer = Robolectric.buildActivity(BuildViewer.class, opened).setup().get();
        // The description is the package name, a newline, then 1.0 - 1; the status is the
        // waiting-for-assets string, and the download button stays hidden.
        assertEquals("com.acme.racer\n1.0 - 1", ((TextView) viewer.findViewById(R.id.desc)).getText().toString());
        assertEquals(viewer.getString(R.string.activity_marketplace_cloudbuild_build_waitingassets),
                ((TextView) viewer.findViewById(R.id.statustext)).getText().toString());
        assertEquals(View.GONE, viewer.findViewById(R.id.downloadButton).getVisibility());
        // Back must finish the viewer.
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void aUserWithoutBuildsSeesThePlaceholderAndNoSpinner() throws Exception {
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        SignedInServer.signIn((Map) server.account("nobuilds"), RuntimeEnvironment.getApplication());
        SmartTabLayout tabs = editor.findViewById(R.id.pagebar);
        tabs.getTabAt(EditorActivity.indexOf(Main.CurrentPage.CloudBuild)).performClick();
        CloudBuildFragment page = null;
        for (Fragment fragment : editor.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CloudBuildFragment) page = (CloudBuildFragment) fragment;
        }
        View empty = page.getView().findViewById(R.id.missingbuilds);
        // Waits until the placeholder shows; by then the loading bar must be gone.
        SignedInServer.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.getView().findViewById(R.id.loadingbar).getVisibility());
    }
}
