/*
 * Starts the editor activity and follows it from the main screen's pages into an opened project
 * and out again. A listener on the static page-change list records each page the activity reports.
 * The test checks the pager, the current page and the page bar at each step, then pauses the
 * activity.
 */
package com.valrerix.enginestable.Activities.Editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.valrerix.enginestable.Activities.Main.Activities.OnPageChangeListener;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

    @Test
    public void theMainScreenShowsThePagesAndOpensAProjectInTheEditor() {
        final List<Main.CurrentPage> pages = new ArrayList<>();
        OnPageChangeListener listener = pages::add;
        // The listener list is static and outlives the activity, so the listener is removed at the
        // end to keep it out of later tests.
        EditorActivity.onPageChangeListenerList.add(listener);

        ActivityController<EditorActivity> controller = Robolectric.buildActivity(EditorActivity.class).setup();
        EditorActivity activity = controller.get();

        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(EditorActivity.PAGES.length, pager.getAdapter().getCount());
        assertEquals(Main.CurrentPage.Projects, Main.pageToMainListener.getCurrentPage());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pagebar).getVisibility());
        assertNotNull(Editor3DFragment.staticCalls);
        assertNotNull(Editor3DFragment.staticCalls.getPanelsController().getScreenArea());

        // The project swap finishes on the main looper, so the looper is idled before the project
        // and page are checked.
        Core.swapProject("Start");
        ShadowLooper.idleMainLooper();

        assertEquals("Start", ProjectController.getLoadedProjectName());
        assertEquals(EditorActivity.indexOf(Main.CurrentPage.Editor), pager.getCurrentItem());
        assertEquals(Main.CurrentPage.Editor, Main.pageToMainListener.getCurrentPage());
        // In the editor page the page bar is hidden until openCloseTopbar shows it again.
        assertEquals(View.GONE, activity.findViewById(R.id.pagebar).getVisibility());

        Main.pageToMainListener.openCloseTopbar(true, true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pagebar).getVisibility());

        controller.pause();
        // Pausing the activity reports OutOfApp as the last page, and Editor must be among the
        // pages seen before it.
        assertEquals(Main.CurrentPage.OutOfApp, pages.get(pages.size() - 1));
        assertTrue(pages.contains(Main.CurrentPage.Editor));
        EditorActivity.onPageChangeListenerList.remove(listener);
    }
}
