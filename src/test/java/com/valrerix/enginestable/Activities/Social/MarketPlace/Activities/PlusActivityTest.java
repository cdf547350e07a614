/*
 * Follows the Plus purchase path from the editor's Earn coins page. The first offer opens
 * PlusActivity, whose first tile asks for a login when the user is signed out and starts the
 * purchase flow when signed in. Sign-in is set directly on the shared UserController with a token
 * and user id taken from the SignedInServer rule's account. After each tap, Core.giap's purchase
 * list and user.isPlus are checked to show that nothing was bought.
 */
package com.valrerix.enginestable.Activities.Social.MarketPlace.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Activities.Social.MarketPlace.Fragments.EarnFragment;
import com.valrerix.enginestable.Activities.Social.SignedInServer;
import com.valrerix.enginestable.Activities.Social.User.Login;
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

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PlusActivityTest {

    @Rule
    public final SignedInServer server = new SignedInServer();

    /**
     * Depth-first search for the first view with id iconforeground, checking each view before its
     * children and children in order; returns null if none is found.
     */
    private static View firstTile(View view) {
        if (view.getId() == R.id.iconforeground) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = firstTile(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theBecomePlusOfferListsPlusAndABuyEndsUnpaidBehindTheLogin() throws Exception {
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        UserController user = Core.settingsController.userController;
        // The controller is shared static state, so it is logged off first to make the first tap
        // happen signed out.
        user.logoff();
        ((ViewPager) editor.findViewById(R.id.pager)).setCurrentItem(EditorActivity.indexOf(Main.CurrentPage.EarnCoins), false);
        ShadowLooper.idleMainLooper();
        EarnFragment earn = null;
        for (Fragment f : editor.getSupportFragmentManager().getFragments()) if (f instanceof EarnFragment) earn = (EarnFragment) f;
        // The first child of the Earn page's content is taken as the Plus offer, and its
        // opencategory view must open PlusActivity.
        ViewGroup plusOffer = (ViewGroup) ((ViewGroup) earn.getView().findViewById(R.id.content)).getChildAt(0);
        plusOffer.findViewById(R.id.opencategory).performClick();

        Intent toPlus = shadowOf(editor).getNextStartedActivity();
        assertEquals(PlusActivity.class.getName(), toPlus.getComponent().getClassName());
        PlusActivity plus = Robolectric.buildActivity(PlusActivity.class, toPlus).setup().get();
        ShadowLooper.idleMainLooper();
        View plusTile = firstTile(plus.findViewById(R.id.content));

        // Signed out, the tile asks for a login and starts no purchase.
        plusTile.performClick();
        assertEquals(Login.class.getName(), shadowOf(plus).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Core.giap.getPurchases().isEmpty());

        Map<String, Object> login = server.account("buyer");
        // Token, user id and then the logged flag are set, which signs the user in without the
        // Login screen.
        user.setToken((String) login.get("token"));
        user.setUserID((String) login.get("userid"));
        user.setLogged(true, plus);
        ShadowLooper.idleMainLooper();
        // Signed in, the purchase flow starts (no login, no error) and the stand-in answers unpaid.
        plusTile.performClick();
        ShadowLooper.idleMainLooper();
        // Drains every started intent; none of them may be the Login activity.
        for (Intent i; (i = shadowOf(plus).getNextStartedActivity()) != null; ) {
            assertFalse(Login.class.getName().equals(i.getComponent().getClassName()));
        }
        // No error toast may appear, the purchase list stays empty and the user is still not Plus.
        assertNotEquals("Something went wrong :(", ShadowToast.getTextOfLatestToast());
        assertTrue(Core.giap.getPurchases().isEmpty());
        assertFalse(user.isPlus());
    }
}
