/*
 * Drives the earn-coins page against the test server rule. The test signs a fresh account into the
 * editor activity, moves the pager to that page and finds the EarnFragment among the attached
 * fragments. It then counts the product tiles in each of the three category rows the fragment
 * built and taps the first paid tile. After the click, no purchase is recorded, the coin info is
 * unchanged and the user is still not PLUS.
 */
package com.valrerix.enginestable.Activities.Social.MarketPlace.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Activities.Social.SignedInServer;
import com.valrerix.enginestable.Core.Components.Settings.Server.UserSystem.UserController;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EarnFragmentTest {

    @Rule
    public final SignedInServer server = new SignedInServer();

    /**
     * Depth-first walk that adds every view carrying the iconforeground id, the starting view
     * included, in child order. paid.get(0) relies on this order to mean the first tile of the
     * paid row.
     */
    private static void tiles(View view, List<View> out) {
        if (view.getId() == R.id.iconforeground) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) tiles(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void theEarnPageListsTheStoreProductsAndAPurchaseEndsUnpaid() throws Exception {
        // Registers the account with password "pw" and returns the login answer; its token and
        // userid are copied into the user controller below.
        Map<String, Object> login = server.account("earner");

        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        UserController user = Core.settingsController.userController;
        user.setToken((String) login.get("token"));
        user.setUserID((String) login.get("userid"));
        user.setLogged(true, activity);
        // Runs the main-thread work queued by the sign-in before the billing connection is
        // checked.
        ShadowLooper.idleMainLooper();
        assertTrue(Core.giap.isConnected());

        ViewPager pager = activity.findViewById(R.id.pager);
        // Passing false moves the pager without a scroll animation, so a single idle settles the
        // page before getCurrentPage is read.
        pager.setCurrentItem(EditorActivity.indexOf(Main.CurrentPage.EarnCoins), false);
        ShadowLooper.idleMainLooper();
        assertEquals(Main.CurrentPage.EarnCoins, Main.pageToMainListener.getCurrentPage());

        // Become PLUS (1 product), coins to buy (3 products) and three ad tiles.
        EarnFragment earn = null;
        // Keeps the last EarnFragment the manager lists; if none is attached, earn stays null and
        // the next line throws.
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof EarnFragment) earn = (EarnFragment) f;
        }
        ViewGroup content = earn.getView().findViewById(R.id.content);
        assertEquals(3, content.getChildCount());
        assertEquals("Stop ads and coins, become PLUS", ((TextView) content.getChildAt(0).findViewById(R.id.categorytittle)).getText().toString());
        List<View> plus = new ArrayList<>();
        tiles(content.getChildAt(0), plus);
        assertEquals(1, plus.size());
        List<View> paid = new ArrayList<>();
        tiles(content.getChildAt(1), paid);
        List<View> free = new ArrayList<>();
        tiles(content.getChildAt(2), free);
        assertEquals(3, paid.size());
        assertEquals(3, free.size());

        // A logged-in user buys coins: the billing flow starts and ends unpaid.
        assertTrue(user.isLogged());
        // Read before the click as the baseline; the assertion after the click must find the same
        // value.
        String coins = user.getInfo(null);
        paid.get(0).performClick();
        ShadowLooper.idleMainLooper();
        // The latest toast must not be the error text, so a billing flow that failed to start
        // fails the test here, even though purchases would be empty in that case too.
        assertNotEquals("Something went wrong :(", ShadowToast.getTextOfLatestToast());
        assertTrue(Core.giap.getPurchases().isEmpty());
        assertEquals(coins, user.getInfo(null));
        assertFalse(user.isPlus());
    }
}
