/*
 * Shows the AskHelp community feed as a RecyclerView whose posts are loaded page by page from the
 * server. createView wires the list, pull-to-refresh and listeners that it adds to static lists in
 * CommunityFragment, EditorActivity and CommunityCore, and onDestroyView takes them back out. A
 * load runs from downloadMore's request through createList, which turns the JSON reply into
 * FeedPost objects, and then to addPosts, which appends them to the adapter. The list begins with
 * the rows that createTops builds, and topsCount is subtracted from the list size to get the
 * server offset. The downloading and requested flags keep scrolling and page changes from starting
 * loads on top of each other.
 */
package com.valrerix.enginestable.Activities.Social.Community.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Activities.Social.Community.Activities.CommunityImageViewerActivity;
import com.valrerix.enginestable.Activities.Social.Community.Activities.CommunityPostViewerActivity;
import com.valrerix.enginestable.Activities.Social.Community.Activities.CommunityPublishActivity;
import com.valrerix.enginestable.Activities.Social.Community.CommunityFragment;
import com.valrerix.enginestable.Activities.Social.Community.Core.Adapters.AdapterToFragment;
import com.valrerix.enginestable.Activities.Social.Community.Core.Adapters.FeedAdapter;
import com.valrerix.enginestable.Activities.Social.Community.Core.CommunityCore;
import com.valrerix.enginestable.Activities.Social.Community.Core.FeedComent;
import com.valrerix.enginestable.Activities.Social.Community.Core.FeedMedia;
import com.valrerix.enginestable.Activities.Social.Community.Core.FeedPost;
import com.valrerix.enginestable.Activities.Social.Community.Core.OnVisibleListener;
import com.valrerix.enginestable.Activities.Social.Community.Core.PostUpload;
import com.valrerix.enginestable.Activities.Social.Community.Core.Refreshs;
import com.valrerix.enginestable.Activities.Social.Community.OnPageChangeListener;
import com.valrerix.enginestable.Activities.UtilsClasses.PopupDialog.PopupDialog;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Screen;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.MultiLingualString.MLString;
import com.valrerix.enginestable.Utils.Post.PostAsync;
import com.valrerix.enginestable.Utils.Post.PostUtils;
import com.valrerix.enginestable.Utils.Post.objects.Json;
import com.valrerix.enginestable.Utils.Post.objects.PostInterface;
import com.valrerix.enginestable.Utils.Post.objects.PostParameters;
import com.valrerix.enginestable.Utils.Task.Listener;
import com.valrerix.enginestable.Utils.Task.Task;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AskHelpFragment extends Fragment {
    private Context context;
    private Activity activity;
    private LinearLayoutManager linearLayoutManager;
    public com.valrerix.enginestable.Activities.UtilsClasses.PopupDialog.PopupDialog popupDialog;

    public RecyclerView listView;

    private List<FeedPost> posts;
    private FeedAdapter myAdapter;

    /**
     * Sent as the "limit" parameter of every feed request, so each load asks for at most this many
     * posts.
     */
    private int postDownloadQuantity = 20;
    /**
     * True from the moment a request is sent until addPosts or processError resets it.
     */
    private boolean downloading;
    /**
     * Latch for the scroll listener: set when a load is triggered near the end of the list,
     * cleared once the user scrolls away from the end, so one approach to the end starts only one
     * load.
     */
    private boolean requested;
    // Publish and Upload rows that createTops put at the head of the list
    private int topsCount = 1;
    private OnPageChangeListener communityPageListener;
    private com.valrerix.enginestable.Activities.Main.Activities.OnPageChangeListener editorPageListener;
    private OnVisibleListener visibleListener;

    public AskHelpFragment() {
        //required public fragment construstor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community_feed, container, false);
        createView(view);
        return view;
    }

    /**
     * Called once per inflated view. It grabs context and activity first, because createAdapter
     * and the listeners below use them, then builds the dialog and adapter before adding the
     * listeners that read them.
     */
    private void createView(View view) {
        context = getContext();
        activity = getActivity();
        listView = (RecyclerView) view.findViewById(R.id.recyclerview);
        createPopupDialog();
        createAdapter(context);

        SwipeRefreshLayout pullToRefresh = (SwipeRefreshLayout) view.findViewById(R.id.pullToRefresh);
        // Pull-to-refresh empties the feed and reloads it through refresh. The spinner is turned
        // off straight after refresh returns, not when the server replies.
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                final Context context = getActivity();

                final Task task = new Task(new Listener() {
                    @Override
                    public void onBackground(Listener listener) {
                        Glide.get(context).clearDiskCache();
                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onProgressChange() {

                    }
                });

                refresh();
                pullToRefresh.setRefreshing(false);

            }
        });

        CommunityCore.addVisibleListener(visibleListener = new OnVisibleListener() {
            @Override
            public void onVisible(boolean vi) {
                // A size no larger than the top rows means only the Publish and Upload rows are
                // present, so no posts have been loaded yet.
                if (vi && CommunityFragment.currentPage == CommunityFragment.CurrentPage.AskHelp && getPosts().size() <= topsCount) {
                    downloadMore(context, false);
                }

            }
        });

        // A single static slot, so the latest view created replaces whatever Refreshs object was
        // stored there before.
        CommunityCore.refreshs = new Refreshs() {
            @Override
            public void refreshAll() {
                refresh();
            }
        };

        // Switching to another community tab empties this feed. Switching back to AskHelp clears
        // it again, rebuilds the top rows and reloads from offset zero.
        communityPageListener = new OnPageChangeListener() {
            @Override
            public void onChangePage(CommunityFragment.CurrentPage c) {
                if (c != CommunityFragment.CurrentPage.AskHelp) {
                    clearAll();
                } else {
                    refresh();
                }
            }
        };
        CommunityFragment.onPageChangeListenerList.add(communityPageListener);

        // Reacts only while AskHelp is the selected community tab: leaving the Community page
        // tells the adapter it lost focus, and coming back returns it. The null checks matter
        // because onDestroyView sets myAdapter to null while this listener may still be
        // registered.
        editorPageListener = new com.valrerix.enginestable.Activities.Main.Activities.OnPageChangeListener() {
            @Override
            public void onChangePage(Main.CurrentPage currentPages) {
                if (CommunityFragment.currentPage == CommunityFragment.CurrentPage.AskHelp) {
                    if (currentPages != Main.CurrentPage.Community) {
                        if (myAdapter != null) {
                            myAdapter.lostFocus();
                        }
                    } else {
                        if (myAdapter != null) {
                            myAdapter.returnFocus();
                        }
                    }
                }
            }
        };
        EditorActivity.onPageChangeListenerList.add(editorPageListener);
    }

    /**
     * Any earlier dialog is destroyed before it is replaced so two are never alive at once. The
     * callbacks are empty because this dialog only shows progress and error messages.
     */
    private void createPopupDialog() {
        if (popupDialog != null) {
            popupDialog.destroy();
        }
        popupDialog = new PopupDialog(getContext(), new com.valrerix.enginestable.Activities.UtilsClasses.PopupDialog.Listener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onOk() {

            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Runs only once per view while a context exists. createTops(false) fills the list directly
     * before the adapter is built, so the adapter starts with the Publish and Upload rows already
     * in place.
     */
    private void createAdapter(Context context) {
        if (context != null && myAdapter == null) {
            createTops(false);
            myAdapter = new FeedAdapter(FeedAdapter.Type.AskHelp, context, activity, getPosts(), getChildFragmentManager(), new AdapterToFragment() {
                @Override
                public void openPublish() {
                    // A user who is not logged in gets the login screen instead of the publish
                    // screen.
                    if (!Core.settingsController.userController.isLogged()) {
                        Core.settingsController.userController.openLoginScreen(context);
                    } else {
                        openPublishAct();
                    }
                }

                @Override
                public void openPost(FeedPost selectedPost) {
                    openPostAct(selectedPost);
                }

                @Override
                public void openMedia(FeedMedia selectedMedia) {
                    openMediaAct(selectedMedia);
                }
            });
            // Predictive item animations are switched off for this list.
            linearLayoutManager = new LinearLayoutManager(context) {
                @Override
                public boolean supportsPredictiveItemAnimations() {
                    return false;
                }
            };
            listView.setLayoutManager(linearLayoutManager);
            listView.setAdapter(myAdapter);
            listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Scroll handling runs only while the main pager shows the Community page.
                    if (Main.pageToMainListener.getCurrentPage() == Main.CurrentPage.Community) {
                        int size = getPosts().size();
                        // Loads when the last visible row is within two rows of the end. For
                        // example, with size 21 and last visible position 19, 19 + 2 = 21 >= 21,
                        // so a load starts.
                        boolean nexAlmost = linearLayoutManager.findLastVisibleItemPosition() + 2 >= size;
                        if (size > 0 && nexAlmost) {
                            if (!requested) {
                                if (CommunityFragment.currentPage == CommunityFragment.CurrentPage.AskHelp) {
                                    requested = true;
                                    downloadMore(context, true);
                                }
                            }
                        } else {
                            // Once the user is no longer near the end, the latch is cleared so the
                            // next approach can load again.
                            requested = false;
                        }

                        // At the top of the list the top bar is always opened. Elsewhere it hides
                        // or shows based on how far one scroll event moved.
                        if (linearLayoutManager.findFirstVisibleItemPosition() == 0) {
                            if (CommunityFragment.currentPage == CommunityFragment.CurrentPage.AskHelp) {
                                Main.pageToMainListener.openCloseTopbar(true);
                            }
                        } else {
                            // The thresholds scale with the smaller screen side. With 1080 pixels,
                            // a downward step above 54 hides the bar, and an upward step beyond
                            // 108 shows it. Smaller moves leave it as it is.
                            if (dy > Mathf.min(Screen.getHeight(), Screen.getWidth()) * 0.05f) {
                                Main.pageToMainListener.openCloseTopbar(false);
                            } else if (dy < -(Mathf.min(Screen.getHeight(), Screen.getWidth()) * 0.1f)) {
                                Main.pageToMainListener.openCloseTopbar(true);
                            }
                        }
                    }
                }
            });
        }
    }

    private void downloadMore(final Context context, final boolean invisible) {
        // downloading blocks overlapping loads. addPosts or a failed request sets it back to false.
        if (!downloading) {
            if (context != null) {
                try {
                    // Toast errors are caught and printed so a failed toast cannot stop the
                    // request from being sent.
                    Toast.makeText(context, new MLString("Loading more...", "Carregando mais publicações...").toString(), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                downloading = true;
                PostAsync server = new PostAsync(new PostInterface() {
                    @Override
                    public void processFinish(String output) {
                        // The reply is parsed, appended through addPosts, which clears
                        // downloading, and then a toast reports whether any posts came back. An
                        // empty page is how the code detects the end of the feed.
                        JSONObject objectFromString = Json.stringToObject(output);
                        JSONArray posts = Json.getArray(objectFromString, "posts");
                        List<FeedPost> feedPostInfos = createList(posts, context);
                        addPosts(feedPostInfos);
                        try {
                            if (feedPostInfos.size() > 0) {
                                Toast.makeText(context, new MLString("Scroll down", "Pronto, desça mais").toString(), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, new MLString("Seems like there's no more posts to see", "é tudo por agora").toString(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void processError(String errorCode) {
                        downloading = false;
                        // When checkError returns 1, no further dialog is shown here. Any other
                        // value falls through to this fragment's own error messages.
                        int i = PostUtils.checkError(errorCode, getContext(), popupDialog);
                        if (i != 1) {
                            String error_code = Json.getValueFromObject(Json.stringToObject(errorCode), "error_code");
                            if (popupDialog != null) {
                                // One specific error_code gets its own message, and every other
                                // code gets a generic server error.
                                if (error_code.equals("0x0005")) {
                                    popupDialog.showError("Ops!", "Invalid credentials", "Got it");
                                } else {
                                    popupDialog.showError("Sorry", "Our server returned unknown error", "Got it");
                                }
                            }
                        }
                    }
                });
                HashMap<String, String> param = new HashMap<String, String>() {
                    {
                        // The list starts with the Publish row and the Upload rows, so those are
                        // subtracted to count the posts already loaded. For example, one Publish
                        // row plus 20 posts gives size 21 and offset 20.
                        put("offset", "" + (getPosts().size() - topsCount));
                        put("limit", "" + postDownloadQuantity);
                    }
                };
                // The user's post token entries are merged in after offset and limit, so they go
                // along with every feed request.
                param.putAll(Core.settingsController.userController.getPostToken(context));

                server.execute(new PostParameters(Core.settingsController.serverPreferences.getUrl("backend/view/community/askhelp/", "get.php"), param, context));
                // The progress dialog is shown only while the fragment is visible and the load was
                // not triggered by scrolling. createList dismisses it when the reply is parsed.
                if (this.isVisible() && !invisible) {
                    if (popupDialog == null) {
                        createPopupDialog();
                    }
                    if (popupDialog != null) {
                        popupDialog.showProgress("Going on!", "Loading feed list");
                    }
                }
            }
        }
    }

    /**
     * A null array gives an empty list, which processFinish reports as no more posts. The progress
     * dialog is dismissed in every case.
     */
    private List<FeedPost> createList(JSONArray array, Context context) {
        List<FeedPost> feedPostInfos = new LinkedList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = Json.getObjectFromArray(array, i);
                String value = Json.getValueFromObject(object, "error");
                // Entries whose "error" value is "zero" are skipped, so they never become posts.
                if (!value.equals("zero")) {
                    FeedComent bestComment = null;
                    // A best comment is attached only when the post has a "comment" object that
                    // carries an id. Otherwise bestComment stays null.
                    if (Json.getObjectFromOther(object, "comment") != null) {
                        JSONObject commentObject = Json.getObjectFromOther(object, "comment");
                        if (Json.getValueFromObject(commentObject, "id") != null) {
                            bestComment = new FeedComent(
                                    Json.getValueFromObject(commentObject, "id"),
                                    Json.getValueFromObject(commentObject, "user_id"),
                                    Json.getValueFromObject(commentObject, "text"),
                                    Json.getValueFromObject(commentObject, "likes"),
                                    Json.getValueFromObject(commentObject, "created_at"),
                                    Json.getValueFromObject(commentObject, "sent_by_username"),
                                    Json.getValueFromObject(commentObject, "partner_user"),
                                    Json.getValueFromObject(commentObject, "adm_user"),
                                    FeedPost.Category.AskHelp);

                        }
                    }

                    // A post without a media array, or with an empty one, gets an empty media
                    // list, not null.
                    List<FeedMedia> feedMedias = new LinkedList<>();
                    JSONArray array1 = Json.getArray(object, "media");
                    if (array1 != null && array1.length() > 0) {
                        for (int m = 0; m < array1.length(); m++) {
                            JSONObject postObject = Json.getObjectFromArray(array1, m);
                            FeedMedia feedMediaInfo = new FeedMedia(
                                    Json.getValueFromObject(postObject, "id"),
                                    Json.getValueFromObject(postObject, "video_link")
                            );
                            feedMedias.add(feedMediaInfo);
                        }
                    }

                    // Every post built here is tagged with the AskHelp category.
                    feedPostInfos.add(new FeedPost(
                            Json.getValueFromObject(object, "id"),
                            Json.getValueFromObject(object, "user_id"),
                            Json.getValueFromObject(object, "text"),
                            Json.getValueFromObject(object, "likes"),
                            Json.getValueFromObject(object, "comments"),
                            Json.getValueFromObject(object, "created_at"),
                            Json.getValueFromObject(object, "app_version"),
                            Json.getValueFromObject(object, "sent_by_username"),
                            Json.getValueFromObject(object, "partner_user"),
                            Json.getValueFromObject(object, "adm_user"),
                            bestComment,
                            feedMedias,
                            FeedPost.Category.AskHelp, 0
                    ));
                }
            }
        }
        if (popupDialog != null) {
            popupDialog.dimiss();
        }
        return feedPostInfos;
    }

    /**
     * downloading is reset even when no adapter can be obtained, so a failed append does not block
     * later loads.
     */
    private void addPosts(List<FeedPost> feedPostInfos) {
        FeedAdapter adapter = getMyAdapter();
        if (adapter != null) {
            adapter.addPosts(feedPostInfos);
        }
        downloading = false;
    }

    /**
     * Going through getMyAdapter means an adapter may be created here if there is none yet and a
     * context exists.
     */
    private void clearAll() {
        FeedAdapter adapter = getMyAdapter();
        if (adapter != null) {
            adapter.removeAll();
        }
    }

    /**
     * The order matters. The list is emptied, then the top rows are added again through addPosts,
     * which also clears downloading, and only then is a fresh page requested from offset zero. The
     * request is made only while AskHelp is the selected tab.
     */
    private void refresh() {
        clearAll();
        createTops(true);
        if (CommunityFragment.currentPage == CommunityFragment.CurrentPage.AskHelp) {
            downloadMore(context, false);
        }
    }

    /**
     * Builds one Publish row plus one Upload row for each pending upload and records that count in
     * topsCount. For example, 2 pending uploads give topsCount 3. When adds is false, the rows go
     * straight into the backing list for a new adapter. When it is true, they go through addPosts
     * so the adapter is notified.
     */
    private void createTops(boolean adds) {
        List<FeedPost> posts = new LinkedList<>();
        posts.add(new FeedPost(FeedPost.Type.Publish));
        List<PostUpload> postUploads = CommunityCore.getPostUploads();
        for (PostUpload upload : postUploads) {
            posts.add(new FeedPost(FeedPost.Type.Upload));
        }
        topsCount = posts.size();
        if (!adds) {
            getPosts().addAll(posts);
        } else {
            addPosts(posts);
        }
    }

    /**
     * The backing list is created lazily and then shared with the adapter, so size checks here see
     * what the adapter holds.
     */
    public List<FeedPost> getPosts() {
        if (posts == null) {
            posts = new LinkedList<>();
        }
        return posts;
    }

    /**
     * Builds the adapter on demand, so this can still return null when context is null, for
     * example after onDestroyView.
     */
    public FeedAdapter getMyAdapter() {
        if (myAdapter == null) {
            createAdapter(context);
        }
        return myAdapter;
    }

    /**
     * Starts the publish screen with a slide-from-right transition, the same one the other open
     * methods below use.
     */
    public void openPublishAct() {
        Intent it = new Intent(context, CommunityPublishActivity.class);
        activity.startActivity(it);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * The selected post is handed over through the static CommunityCore.selectedPost field, not
     * through the Intent, so it must be set before the activity starts.
     */
    public void openPostAct(FeedPost selectedPost) {
        CommunityCore.selectedPost = selectedPost;
        Intent it = new Intent(context, CommunityPostViewerActivity.class);
        activity.startActivity(it);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Like openPostAct, the chosen media goes through a static CommunityCore field instead of the
     * Intent.
     */
    public void openMediaAct(FeedMedia selectedMedia) {
        CommunityCore.selectedMedia = selectedMedia;
        Intent it = new Intent(context, CommunityImageViewerActivity.class);
        activity.startActivity(it);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Frees the dialog and adapter and removes this fragment's listeners from the static lists, so
     * page and visibility events are no longer routed here. context is nulled last, so later calls
     * to getMyAdapter cannot build a new adapter.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (listView != null) {
            try {
                listView.destroyDrawingCache();
            } catch (Exception ex) {
            }
        }
        listView = null;
        if (popupDialog != null) popupDialog.destroy();
        popupDialog = null;
        if (myAdapter != null) myAdapter.destroy();
        myAdapter = null;
        CommunityFragment.onPageChangeListenerList.remove(communityPageListener);
        EditorActivity.onPageChangeListenerList.remove(editorPageListener);
        CommunityCore.onVisibleListenerList.remove(visibleListener);
        context = null;
    }
}
