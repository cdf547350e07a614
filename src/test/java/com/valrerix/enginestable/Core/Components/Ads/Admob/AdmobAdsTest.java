/*
 * Starts the editor where no AdMob ad can load, and checks the paths that need a loaded ad.
 * Tapping the free-coins tile in EarnFragment queues an "Unable to find available ads" message in
 * SnackCore, and the editor's snackbar shows it. Running an engine update and then
 * displayStopPanel opens no stop-ads offer and leaves TimerAdsPanel unblocked. SnackCore.messages
 * is static, so it is cleared first so that an earlier message cannot satisfy the search.
 */
package com.valrerix.enginestable.Core.Components.Ads.Admob;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.karumi.dexter.DexterActivity;
import com.valrerix.enginestable.Activities.Editor.Editor3DFragment;
import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Activities.Editor.Panels.TimerAds.TimerAdsPanel;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Activities.Social.MarketPlace.Fragments.EarnFragment;
import com.valrerix.enginestable.Activities.UtilsClasses.CSnackbar.SnackCore;
import com.valrerix.enginestable.Activities.UtilsClasses.CSnackbar.SnackMessage;
import com.valrerix.enginestable.R;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdmobAdsTest {

    @Test
    public void rewardAdsFindNoAdSoNoRewardOrStopAdsOfferIsShown() {
        SnackCore.messages.clear();
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        // Android grants INTERNET at install and opens the permission screen Dexter asks for.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        Robolectric.buildActivity(DexterActivity.class).setup();
        ShadowLooper.idleMainLooper();

        // The ad slots exist once the editor is set up, but none of them has loaded.
        assertNotNull(AdmobAds.earnCoins1);
        assertFalse(AdmobAds.earnCoins1.isLoaded());
        assertFalse(AdmobAds.stopAds.isLoaded());

        // A free-coins tile: no ad, so the user is told to wait and no reward is asked for.
        ViewPager pager = activity.findViewById(R.id.pager);
        // Passing false switches pages without smooth scrolling, so a single looper idle is enough
        // to create the page.
        pager.setCurrentItem(EditorActivity.indexOf(Main.CurrentPage.EarnCoins), false);
        ShadowLooper.idleMainLooper();
        EarnFragment earn = null;
        // Finds the EarnFragment among the editor's fragments; if there were several, the last one
        // would be kept.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof EarnFragment) earn = (EarnFragment) f;
        }
        // Relies on the layout order: the free-coins tile is the third child, at index 2, of
        // R.id.content. Reordering that layout would change which tile is clicked.
        ViewGroup freeCoins = (ViewGroup) ((ViewGroup) earn.getView().findViewById(R.id.content)).getChildAt(2);
        freeCoins.findViewById(R.id.iconforeground).performClick();
        boolean told = false;
        for (SnackMessage m : SnackCore.messages) {
            // Any message in the queue may match, because other messages can be queued alongside
            // it.
            told |= m.message.startsWith("Unable to find available ads");
        }
        assertTrue(told);
        // The editor screen's snackbar shows it.
        ShadowLooper.idleMainLooper();
        TextView shown = activity.findViewById(R.id.snackbar).findViewById(R.id.message);
        assertTrue(shown.getText().toString().startsWith("Unable to find available ads"));

        // The editor's frame asks for the stop-ads ad; with none loaded no offer panel opens.
        Editor3DFragment.engineUpdate(activity);
        TimerAdsPanel.displayStopPanel();
        ShadowLooper.idleMainLooper();
        assertFalse(TimerAdsPanel.isBlocked());
        // No view with R.id.watch in the window means the offer panel was never inflated.
        assertNull(activity.getWindow().getDecorView().findViewById(R.id.watch));
    }
}
