/*
 * Exercises the Community page and its post viewer and publish activities against the
 * SignedInServer rule's server, and reads most results straight from the server's data. Accounts
 * come from server.account, and other users' posts are seeded with server.data().publishPost. The
 * app is signed in through signIn, and only after that is the pager moved to the Community page. A
 * row is reached by finding a post's text with withText, then using beside to walk up to a control
 * next to it. Activities started by a tap are built from the intent that started returns, and
 * every wait is a waitFor on a condition. The last two tests use no server at all.
 */
package com.valrerix.enginestable.Activities.Social.Community;

import static com.valrerix.enginestable.Activities.Social.SignedInServer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Activities.Social.Community.Activities.CommunityPostViewerActivity;
import com.valrerix.enginestable.Activities.Social.Community.Activities.CommunityPublishActivity;
import com.valrerix.enginestable.Activities.Social.Community.Core.CommunityCore;
import com.valrerix.enginestable.Activities.Social.Community.Fragments.BugReportFragment;
import com.valrerix.enginestable.Activities.Social.SignedInServer;
import com.valrerix.enginestable.Core.Components.Settings.Server.UserSystem.UserController;
import com.valrerix.enginestable.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

    @Rule
    public final SignedInServer server = new SignedInServer();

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
        Map<String, Object> account = server.account(name);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        // Sign-in counts as done once the user's Firebase UID is not empty; only then is the pager
        // moved.
        UserController user = signIn(account, editor);
        waitFor(() -> !user.getFirebaseUID().isEmpty());
        ((ViewPager) editor.findViewById(R.id.pager)).setCurrentItem(EditorActivity.indexOf(Main.CurrentPage.Community));
        return editor;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aFeedPostIsPublishedWithItsImages() throws Exception {
        EditorActivity editor = openCommunityAs("ana");
        final View page = editor.findViewById(R.id.pager);
        // The test waits for the publish button to exist within the pager before clicking it.
        waitFor(() -> page.findViewById(R.id.openPublish) != null);
        page.findViewById(R.id.openPublish).performClick();

        // started returns the intent the editor fired for that class, and building the activity
        // from it carries the same extras.
        CommunityPublishActivity publish = Robolectric.buildActivity(CommunityPublishActivity.class,
                started(editor, CommunityPublishActivity.class)).setup().get();
        ((EditText) publish.findViewById(R.id.textedit)).setText("My racing level");
        publish.findViewById(R.id.feedrb).performClick();
        // Two images are added, of three bytes and two bytes; the second image's bytes are later
        // fetched from the server by its media id.
        pick(publish, R.id.addmedia, new byte[]{1, 2, 3});
        pick(publish, R.id.addmedia, new byte[]{4, 5});
        publish.findViewById(R.id.send).performClick();

        // Publishing counts as finished once CommunityCore has no post uploads left.
        waitFor(() -> CommunityCore.getPostUploads().isEmpty());
        Map<String, Object> post = firstFeedPost();
        assertEquals("My racing level", post.get("text"));
        assertEquals(2, ((List<Object>) post.get("media")).size());
        Map<String, Object> second = ((List<Map<String, Object>>) post.get("media")).get(1);
        // Media order is kept: index 1 of the post's media must hold the bytes 4 and 5.
        assertTrue(Arrays.equals(new byte[]{4, 5}, server.data().communityImage("feed", form("imageid", (String) second.get("id")))));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aCommentIsCensoredBeforeItIsSent() throws Exception {
        Map<String, Object> bo = server.account("bo");
        // Bo's post is placed directly on the server, so Ana opens a post she did not write.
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
        // Waits until the server counts one comment on the post, then reads the text of its
        // comment entry.
        waitFor(() -> "1".equals(String.valueOf(firstFeedPost().get("comments"))));
        String sent = (String) ((Map<String, Object>) firstFeedPost().get("comment")).get("text");
        // The sent text must keep the words around the censored one and the final exclamation
        // mark, but burro must not appear; on failure the message shows the sent text.
        assertTrue(sent, sent.startsWith("Não seja ") && sent.endsWith("!") && !sent.contains("burro"));
    }

    @Test
    public void theFeedShowsAPostWhichIsLikedAndCommentedInItsViewer() throws Exception {
        Map<String, Object> ana = server.account("ana");
        // Here the post has language en, and Bo likes and comments on Ana's post.
        server.data().publishPost("feed", form("text", "My first level", "language", "en", "imgQuantity", "0",
                "token", (String) ana.get("token"), "userid", (String) ana.get("userid")));
        Map<String, Object> bo = server.account("bo");

        final EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        // Unlike openCommunityAs, this sign-in is not followed by a wait for the Firebase UID.
        signIn(bo, editor);

        ((ViewPager) editor.findViewById(R.id.pager)).setCurrentItem(EditorActivity.indexOf(Main.CurrentPage.Community));
        final View page = editor.findViewById(R.id.pager);
        waitFor(() -> withText(page, "My first level") != null);
        beside(withText(page, "My first level"), R.id.openpost).performClick();
        Intent toViewer = started(editor, CommunityPostViewerActivity.class);

        final CommunityPostViewerActivity viewer = Robolectric.buildActivity(CommunityPostViewerActivity.class, toViewer).setup().get();
        viewer.findViewById(R.id.openlikes).performClick();
        // The like count shown in the viewer must turn to 1; the server's own counts are checked
        // at the end.
        waitFor(() -> "1".equals(((TextView) viewer.findViewById(R.id.likes)).getText().toString()));
        ((EditText) viewer.findViewById(R.id.commentEdit)).setText("Nice jumps");
        viewer.findViewById(R.id.sendComment).performClick();
        waitFor(() -> withText(viewer.findViewById(R.id.commentsrecycler), "Nice jumps") != null);

        Map<String, Object> post = firstFeedPost();
        assertEquals("1", String.valueOf(post.get("likes")));
        assertEquals("1", String.valueOf(post.get("comments")));
    }

    @Test
    public void aPostWithTwoLinksShowsBothInTheFeed() throws Exception {
        Map<String, Object> bo = server.account("bo");
        server.data().publishPost("feed", form("text", "See http://a.example/one and http://b.example/two now", "imgQuantity", "0",
                "token", (String) bo.get("token"), "userid", (String) bo.get("userid")));
        EditorActivity editor = openCommunityAs("ana");
        final View page = editor.findViewById(R.id.pager);
        // withText must find the post's whole text, with both links in it, in the feed.
        waitFor(() -> withText(page, "See http://a.example/one and http://b.example/two now") != null);
    }

    @Test
    public void aPostWithABoldPriceShowsThePrice() {
        TextView text = new TextView(RuntimeEnvironment.getApplication());
        // prepareText fills the view from the text; the ** markers around $5 are dropped and the
        // price is kept.
        CommunityPostViewerActivity.prepareText("Car pack for **$5** today", text.getContext(), text, false);
        assertEquals("Car pack for $5 today", text.getText().toString());
    }

    @Test
    public void aBugReportViewMadeAgainLeavesNoExtraVisibleListener() {
        // No sign-in or server data is needed here; the test only counts CommunityCore's static
        // onVisibleListenerList.
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        ((ViewPager) editor.findViewById(R.id.pager)).setCurrentItem(EditorActivity.indexOf(Main.CurrentPage.Community));
        Fragment bugs = null;
        // BugReportFragment is nested, so the child manager of each top-level fragment is
        // searched.
        for (Fragment f : editor.getSupportFragmentManager().getFragments())
            for (Fragment c : f.getChildFragmentManager().getFragments()) if (c instanceof BugReportFragment) bugs = c;
        int listeners = CommunityCore.onVisibleListenerList.size();
        FragmentManager fm = bugs.getParentFragmentManager();
        // Detach and attach with commitNow tear down and rebuild the fragment's view at once; the
        // listener count afterwards must equal the count before.
        fm.beginTransaction().detach(bugs).commitNow();
        fm.beginTransaction().attach(bugs).commitNow();
        assertEquals(listeners, CommunityCore.onVisibleListenerList.size());
    }
}
