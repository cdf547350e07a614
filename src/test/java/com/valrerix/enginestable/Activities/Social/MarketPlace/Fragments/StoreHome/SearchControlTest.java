/*
 * Seeds the test server with three packages priced 30, 10 and 20, then opens the marketplace store
 * fragment inside the editor. Through the filter panel it reveals and picks the lowest-price sort
 * option, then searches for "kit". It follows the started intents to the search results activity
 * and checks the grid lists the titles from cheapest to dearest.
 */
package com.valrerix.enginestable.Activities.Social.MarketPlace.Fragments.StoreHome;

import static com.valrerix.enginestable.Activities.Social.SignedInServer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Activities.Social.MarketPlace.Activities.MPSearchViewer;
import com.valrerix.enginestable.Activities.Social.SignedInServer;
import com.valrerix.enginestable.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SearchControlTest {

    /**
     * Bytes uploaded as every package's file; each package gets them right after it is published
     * and before the app searches.
     */
    private static final byte[] EMPTY_ZIP = {80, 75, 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    @Rule
    public final SignedInServer server = new SignedInServer();

    /**
     * Depth-first check for any TextView under view, itself included, whose text equals the given
     * string; contentEquals compares the shown CharSequence directly, so the match is exact and
     * case-sensitive.
     */
    private static boolean has(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (has(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void theSortFilterOrdersTheSearchResults() throws Exception {
        server.data().register(form("username", "seller", "password", "pw"));
        // The role is granted before logging in, so the token below belongs to an account that
        // already has the seller role.
        server.data().setAdm("seller", "MPSeller");
        Map<String, Object> seller = server.data().login(form("username", "seller", "password", "pw"));
        // Each pair is a name and a cost; the categories value "(51)," is sent as it stands.
        for (String[] pack : new String[][]{{"Kit A", "30"}, {"Kit B", "10"}, {"Kit C", "20"}}) {
            String id = (String) server.data().publishPackage(form("name", pack[0], "cost", pack[1], "categories", "(51),",
                    "token", (String) seller.get("token"), "userid", (String) seller.get("userid"))).get("id");
            server.data().uploadPackageFile(form("id", id), EMPTY_ZIP);
        }

        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        ((ViewPager) editor.findViewById(R.id.pager)).setCurrentItem(EditorActivity.indexOf(Main.CurrentPage.Marketplace));
        View store = null;
        for (Fragment f : editor.getSupportFragmentManager().getFragments()) if (f instanceof StoreFragment) store = f.getView();
        store.findViewById(R.id.openfilter).performClick();
        assertEquals(View.VISIBLE, store.findViewById(R.id.filtercontent).getVisibility());
        View lowestPrice = store.findViewById(R.id.priceinverse);
        // The sort options start hidden, so the header tap below is what makes priceinverse
        // reachable.
        assertTrue(!lowestPrice.isShown());
        store.findViewById(R.id.sortbyHeader).performClick();
        assertTrue(lowestPrice.isShown());
        lowestPrice.performClick();
        ((EditText) store.findViewById(R.id.searchtext)).setText("kit");
        store.findViewById(R.id.gosearch).performClick();

        Intent next;
        // The loop body is empty: it drains started intents until one names MPSearchViewer,
        // skipping other screens the editor opens on the way.
        while ((next = shadowOf(editor).getNextStartedActivity()) != null && !MPSearchViewer.class.getName().equals(next.getComponent().getClassName())) {
        }
        MPSearchViewer results = Robolectric.buildActivity(MPSearchViewer.class, next).setup().get();
        GridView grid = results.findViewById(R.id.gridview);
        // waitFor idles the main looper up to 500 times with 10 ms sleeps, about five seconds, and
        // then fails with "no answer".
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        // Prices 10, 20 and 30 belong to B, C and A, so lowest first gives this order.
        String[] expected = {"Kit B", "Kit C", "Kit A"};
        // A null convertView makes the adapter build a fresh row for each position; the message
        // names the title that was not found.
        for (int i = 0; i < 3; i++) assertTrue(expected[i], has(grid.getAdapter().getView(i, null, grid), expected[i]));
    }
}
