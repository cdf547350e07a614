package com.valrerix.enginestable.Activities.Utils.UserProfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.kyleduo.blurpopupwindow.library.BlurPopupWindow;
import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Components.Settings.Server.ServerPreferences;
import com.valrerix.enginestable.Core.Components.Settings.Server.UserSystem.UserController;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.ProductServer;

@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    private ProductServer server;

    @Before
    public void startServer() throws Exception {
        server = ProductServer.start(0);
        ServerPreferences.setServer(server.getAddress());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer", done.getAsBoolean());
    }

    private static Map<String, String> form(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
        return map;
    }

    /** The first view of that class, or the first TextView with that text, under the view. */
    private static View find(View view, Class<?> type, String text) {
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
        waitFor(() -> find(screen, BlurPopupWindow.class, null) != null && name.contentEquals(
                ((TextView) ((BlurPopupWindow) find(screen, BlurPopupWindow.class, null)).getContentView().findViewById(R.id.username)).getText()));
        return ((BlurPopupWindow) find(screen, BlurPopupWindow.class, null)).getContentView();
    }

    @Test
    public void aPostersNameOpensTheirProfileAndOnYourOwnLogoffSignsYouOut() throws Exception {
        server.data().register(form("username", "ana", "password", "pw"));
        Map<String, Object> account = server.data().login(form("username", "ana", "password", "pw"));
        server.data().publishPost("feed", form("token", (String) account.get("token"), "userid", (String) account.get("userid"), "text", "My racing level"));

        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        UserController user = Core.settingsController.userController;
        user.setToken((String) account.get("token"));
        user.setUsername("ana");
        user.setUserID((String) account.get("userid"));
        user.setLogged(true, editor);
        ((ViewPager) editor.findViewById(R.id.pager)).setCurrentItem(EditorActivity.indexOf(Main.CurrentPage.Community));
        View page = editor.findViewById(R.id.pager);
        waitFor(() -> find(page, TextView.class, "My racing level") != null);
        View row = find(page, TextView.class, "My racing level");
        while (row.findViewById(R.id.username) == null) row = (View) row.getParent();
        row.findViewById(R.id.username).performClick();

        View profile = profileOf(editor, "ana");
        assertEquals(Main.CurrentPage.OutOfApp, Main.pageToMainListener.getCurrentPage());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.logoffLayout).getVisibility());
        profile.findViewById(R.id.logoffLayout).performClick();
        assertFalse(user.isLogged());
        View again = profileOf(editor, "ana");
        assertTrue(again != profile);
        assertEquals(View.GONE, again.findViewById(R.id.logoffLayout).getVisibility());
    }
}
