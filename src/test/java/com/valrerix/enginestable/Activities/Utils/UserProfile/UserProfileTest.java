/*
 * Tests the user-profile popup that opens from a poster's name. find walks a view tree
 * depth-first, and profileOf waits until a BlurPopupWindow under the content view shows the given
 * username, then returns that popup's content. The first test posts as "ana", signs in as her, and
 * clicks her name on the Community page. It checks that the page reports OutOfApp, that logoff is
 * offered on her own profile and signs her out, and that a new popup for her then appears with
 * logoff hidden. The second test shows an unknown id and expects the popup to close and the
 * previous page to return.
 */
package com.valrerix.enginestable.Activities.Utils.UserProfile;

import static com.valrerix.enginestable.Activities.Social.SignedInServer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.kyleduo.blurpopupwindow.library.BlurPopupWindow;
import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Activities.Social.SignedInServer;
import com.valrerix.enginestable.Core.Components.Settings.Server.UserSystem.UserController;
import com.valrerix.enginestable.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    @Rule
    public final SignedInServer server = new SignedInServer();

    /** The first view of that class, or the first TextView with that text, under the view. */
    private static View find(View view, Class<?> type, String text) {
        // Checks the view itself before its children, so the outermost match wins. A null text
        // accepts any instance of the type; a non-null text assumes the type is a TextView,
        // because of the cast.
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The profile popup's content once it shows the named user, as a tap on their name opens it. */
    private static View profileOf(EditorActivity editor, String name) throws InterruptedException {
        View screen = editor.findViewById(android.R.id.content);
        // The first find guards the second, so the username is read only once a popup exists.
        waitFor(() -> find(screen, BlurPopupWindow.class, null) != null && name.contentEquals(
                ((TextView) ((BlurPopupWindow) find(screen, BlurPopupWindow.class, null)).getContentView().findViewById(R.id.username)).getText()));
        return ((BlurPopupWindow) find(screen, BlurPopupWindow.class, null)).getContentView();
    }

    @Test
    public void aPostersNameOpensTheirProfileAndOnYourOwnLogoffSignsYouOut() throws Exception {
        Map<String, Object> account = server.account("ana");
        // The post is published straight through the server's data, using the account's token and
        // user id, so no UI is needed to create it.
        server.data().publishPost("feed", form("token", (String) account.get("token"), "userid", (String) account.get("userid"), "text", "My racing level"));

        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        UserController user = signIn(account, editor);
        ((ViewPager) editor.findViewById(R.id.pager)).setCurrentItem(EditorActivity.indexOf(Main.CurrentPage.Community));
        View page = editor.findViewById(R.id.pager);
        waitFor(() -> find(page, TextView.class, "My racing level") != null);
        View row = find(page, TextView.class, "My racing level");
        while (row.findViewById(R.id.username) == null) row = (View) row.getParent();
        row.findViewById(R.id.username).performClick();

        View profile = profileOf(editor, "ana");
        // While the popup is open the page reports OutOfApp.
        assertEquals(Main.CurrentPage.OutOfApp, Main.pageToMainListener.getCurrentPage());
        // Logoff is visible because the profile belongs to the signed-in user.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.logoffLayout).getVisibility());
        profile.findViewById(R.id.logoffLayout).performClick();
        assertFalse(user.isLogged());
        // No second tap happens here; the test waits for a popup for "ana" to appear again after
        // the logoff.
        View again = profileOf(editor, "ana");
        // Reference inequality shows that a new popup replaced the first one.
        assertTrue(again != profile);
        assertEquals(View.GONE, again.findViewById(R.id.logoffLayout).getVisibility());
    }

    @Test
    public void aProfileThatCannotBeLoadedClosesItsPopup() throws Exception {
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        // The page is recorded before show, to check later that it is restored.
        Main.CurrentPage page = Main.pageToMainListener.getCurrentPage();
        // "999" matches no account on the server, so the profile cannot load.
        UserProfile.show("999", editor);
        assertEquals(Main.CurrentPage.OutOfApp, Main.pageToMainListener.getCurrentPage());
        View screen = editor.findViewById(android.R.id.content);
        waitFor(() -> find(screen, BlurPopupWindow.class, null) == null);
        assertEquals(page, Main.pageToMainListener.getCurrentPage());
    }
}
