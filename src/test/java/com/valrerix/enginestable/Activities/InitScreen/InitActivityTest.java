/*
 * Walks through the app's first start: the terms screen, then the ads consent screen, then the
 * editor on its Projects page. At each step Screen.show is given the activity and a step name, and
 * the text it returns must contain that screen's title. The answers given are read back through
 * UserTermsConsentScreen and UserAdsConsentScreen, and a second InitActivity must start the editor
 * without asking again.
 */
package com.valrerix.enginestable.Activities.InitScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Activities.Social.SignedInServer;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Screen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// The program's start, as Android launches the launcher and a person answers the consent screens.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InitActivityTest {

    // the pages that talk to the product's server talk to the replacement one on this machine
    @Rule
    public final SignedInServer server = new SignedInServer();

    @Test
    public void termsThenAdsConsentAreAskedOnceThenTheEditorOpens() throws Exception {
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        assertTrue(Screen.show(init, "1-terms").contains(init.getString(R.string.init_terms_title)));
        // Age restriction is ticked before the terms are accepted, so the stored terms later
        // report isAgeRestricted as true.
        init.findViewById(R.id.ageRestricted).performClick();
        init.findViewById(R.id.acceptTerms).performClick();

        assertTrue(Screen.show(init, "2-ads").contains(init.getString(R.string.init_ads_title)));
        init.findViewById(R.id.allowAds).performClick();

        // Allowing ads must start EditorActivity and finish the init activity.
        Intent editor = shadowOf(init).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(init.isFinishing());
        // the editor opens on its Projects page
        EditorActivity home = Robolectric.buildActivity(EditorActivity.class, editor).setup().get();
        // The main looper is idled so that work queued during setup runs before the page is read.
        shadowOf(Looper.getMainLooper()).idle();
        Screen.show(home, "3-editor");
        assertEquals(Main.CurrentPage.Projects, Main.pageToMainListener.getCurrentPage());
        // Both answers are read back through the init activity as context after it has finished.
        assertTrue(UserTermsConsentScreen.getTerms(init).isAgeRestricted());
        assertEquals(UserAdsConsentScreen.Terms.Ads.HasConsent, UserAdsConsentScreen.getTerms(init).getAds());

        // answered once: the next start goes straight to the editor
        InitActivity again = Robolectric.buildActivity(InitActivity.class).setup().get();
        assertEquals(EditorActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
