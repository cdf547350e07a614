package com.valrerix.enginestable.Activities.Social.Community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Activities.Social.Community.Activities.CommunityPostViewerActivity;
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
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.ProductServer;

@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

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

    /** The next activity the given one starts of that class, skipping others (the permission screen). */
    private static Intent started(android.app.Activity from, Class<?> type) throws InterruptedException {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next;
            while (found[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static Map<String, String> form(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
        return map;
    }

    private static TextView withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The view with the given id in the row (or screen) that holds this view. */
    private static View beside(View view, int id) {
        while (view.findViewById(id) == null) view = (View) view.getParent();
        return view.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> firstFeedPost() throws Exception {
        return ((List<Map<String, Object>>) server.data().listPosts("feed", form("offset", "0", "limit", "20")).get("posts")).get(0);
    }

    @Test
    public void theFeedShowsAPostWhichIsLikedAndCommentedInItsViewer() throws Exception {
        server.data().register(form("username", "ana", "password", "pw"));
        Map<String, Object> ana = server.data().login(form("username", "ana", "password", "pw"));
        server.data().publishPost("feed", form("text", "My first level", "language", "en", "imgQuantity", "0",
                "token", (String) ana.get("token"), "userid", (String) ana.get("userid")));
        server.data().register(form("username", "bo", "password", "pw"));
        Map<String, Object> bo = server.data().login(form("username", "bo", "password", "pw"));

        final EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        UserController user = Core.settingsController.userController;
        user.setToken((String) bo.get("token"));
        user.setUsername("bo");
        user.setUserID((String) bo.get("userid"));
        user.setLogged(true, editor);

        ((ViewPager) editor.findViewById(R.id.pager)).setCurrentItem(EditorActivity.indexOf(Main.CurrentPage.Community));
        final View page = editor.findViewById(R.id.pager);
        waitFor(() -> withText(page, "My first level") != null);
        beside(withText(page, "My first level"), R.id.openpost).performClick();
        Intent toViewer = started(editor, CommunityPostViewerActivity.class);

        final CommunityPostViewerActivity viewer = Robolectric.buildActivity(CommunityPostViewerActivity.class, toViewer).setup().get();
        viewer.findViewById(R.id.openlikes).performClick();
        waitFor(() -> "1".equals(((TextView) viewer.findViewById(R.id.likes)).getText().toString()));
        ((EditText) viewer.findViewById(R.id.commentEdit)).setText("Nice jumps");
        viewer.findViewById(R.id.sendComment).performClick();
        waitFor(() -> withText(viewer.findViewById(R.id.commentsrecycler), "Nice jumps") != null);

        Map<String, Object> post = firstFeedPost();
        assertEquals("1", String.valueOf(post.get("likes")));
        assertEquals("1", String.valueOf(post.get("comments")));
    }
}
