package com.valrerix.enginestable.Activities.Social.Community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Activities.Social.Community.Activities.CommunityPostViewerActivity;
import com.valrerix.enginestable.Activities.Social.Community.Activities.CommunityPublishActivity;
import com.valrerix.enginestable.Activities.Social.Community.Core.CommunityCore;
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

import java.io.ByteArrayInputStream;
import java.util.Arrays;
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
        if (Core.settingsController != null) Core.settingsController.userController.logoff();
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
    private Map<String, Object> firstFeedPost() {
        try {
            List<Map<String, Object>> posts = (List<Map<String, Object>>) server.data().listPosts("feed", form("offset", "0", "limit", "20")).get("posts");
            return posts.isEmpty() ? new HashMap<>() : posts.get(0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the app logged in as that user of the server, on the Community page. */
    private EditorActivity openCommunityAs(String name) throws Exception {
        server.data().register(form("username", name, "password", "pw"));
        Map<String, Object> account = server.data().login(form("username", name, "password", "pw"));
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        UserController user = Core.settingsController.userController;
        user.setToken((String) account.get("token"));
        user.setUsername(name);
        user.setUserID((String) account.get("userid"));
        user.setLogged(true, editor);
        waitFor(() -> !user.getFirebaseUID().isEmpty());
        ((ViewPager) editor.findViewById(R.id.pager)).setCurrentItem(EditorActivity.indexOf(Main.CurrentPage.Community));
        return editor;
    }

    /** Taps the picker button and answers with a gallery image of these bytes, as the gallery app would. */
    private static void pick(Activity activity, int button, byte[] image) {
        activity.findViewById(button).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri uri = Uri.parse("content://gallery/images/" + image.length);
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(image));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aFeedPostIsPublishedWithItsImages() throws Exception {
        EditorActivity editor = openCommunityAs("ana");
        final View page = editor.findViewById(R.id.pager);
        waitFor(() -> page.findViewById(R.id.openPublish) != null);
        page.findViewById(R.id.openPublish).performClick();

        CommunityPublishActivity publish = Robolectric.buildActivity(CommunityPublishActivity.class,
                started(editor, CommunityPublishActivity.class)).setup().get();
        ((EditText) publish.findViewById(R.id.textedit)).setText("My racing level");
        publish.findViewById(R.id.feedrb).performClick();
        pick(publish, R.id.addmedia, new byte[]{1, 2, 3});
        pick(publish, R.id.addmedia, new byte[]{4, 5});
        publish.findViewById(R.id.send).performClick();

        waitFor(() -> CommunityCore.getPostUploads().isEmpty());
        Map<String, Object> post = firstFeedPost();
        assertEquals("My racing level", post.get("text"));
        assertEquals(2, ((List<Object>) post.get("media")).size());
        Map<String, Object> second = ((List<Map<String, Object>>) post.get("media")).get(1);
        assertTrue(Arrays.equals(new byte[]{4, 5}, server.data().communityImage("feed", form("imageid", (String) second.get("id")))));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aCommentIsCensoredBeforeItIsSent() throws Exception {
        server.data().register(form("username", "bo", "password", "pw"));
        Map<String, Object> bo = server.data().login(form("username", "bo", "password", "pw"));
        server.data().publishPost("feed", form("text", "My first level", "imgQuantity", "0",
                "token", (String) bo.get("token"), "userid", (String) bo.get("userid")));
        EditorActivity editor = openCommunityAs("ana");
        final View page = editor.findViewById(R.id.pager);
        waitFor(() -> withText(page, "My first level") != null);
        beside(withText(page, "My first level"), R.id.openpost).performClick();
        CommunityPostViewerActivity viewer = Robolectric.buildActivity(CommunityPostViewerActivity.class,
                started(editor, CommunityPostViewerActivity.class)).setup().get();

        ((EditText) viewer.findViewById(R.id.commentEdit)).setText("Não seja burro!");
        viewer.findViewById(R.id.sendComment).performClick();
        waitFor(() -> "1".equals(String.valueOf(firstFeedPost().get("comments"))));
        String sent = (String) ((Map<String, Object>) firstFeedPost().get("comment")).get("text");
        assertTrue(sent, sent.startsWith("Não seja ") && sent.endsWith("!") && !sent.contains("burro"));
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
