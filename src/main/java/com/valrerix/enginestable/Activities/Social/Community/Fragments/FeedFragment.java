/*
 * Shows the community feed as a paged list: the head of the list holds one Publish entry plus one
 * Upload entry per pending upload, followed by posts fetched from the server in pages of
 * postDownloadQuantity. Downloads start when the feed becomes visible, when scrolling nears the
 * end, on pull-to-refresh, and when the user returns to the Feed page. A download is skipped while
 * one is already running, and the downloading flag is cleared when its result is added or an error
 * arrives. Each refresh bumps feedGeneration, and responses from an earlier generation are
 * dropped. createView registers listeners in static lists and slots that onDestroyView removes, so
 * the two calls must stay paired.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedFragment extends Fragment {

    /**
     * Public so other code can reuse the feed's dialog; it is recreated on demand and set to null
     * when the view is destroyed.
     */
    public PopupDialog popupDialog;

    private Context context;
    public RecyclerView listView;
    private FeedAdapter myAdapter;
    private List<FeedPost> posts;
    /**
     * True from the start of a request until addPosts or processError clears it; downloadMore does
     * nothing while it is set.
     */
    private boolean downloading;
    private Activity activity;
    /**
     * Sent as the "limit" parameter, so each page asks for at most this many posts.
     */
    private int postDownloadQuantity = 20;
    /**
     * Latched when scrolling reaches the end of the list, so one arrival at the end triggers one
     * silent download; it is cleared once the end scrolls out of range.
     */
    private boolean requested;
    private LinearLayoutManager linearLayoutManager;
    private OnPageChangeListener communityPageListener;
    private com.valrerix.enginestable.Activities.Main.Activities.OnPageChangeListener editorPageListener;
    private OnVisibleListener visibleListener;
    /**
     * Incremented by refresh and captured by each request, so only callbacks whose captured value
     * still matches are applied.
     */
    private int feedGeneration;
    // Publish and Upload entries that createTops put at the head of the list
    private int topsCount = 1;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public FeedFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_community_feed, container, false);
        createView(view);
        return view;
    }

    private void createView(View view) {
        // Context and activity are cached here and used later by downloads and activity launches;
        // onDestroyView sets the context back to null.
        context = getContext();
        activity = getActivity();
        listView = view.findViewById(R.id.recyclerview);

        createPopupDialog();

        createAdapter(context);

        SwipeRefreshLayout pullToRefresh = view.findViewById(R.id.pullToRefresh);
        pullToRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Pull-to-refresh wipes Glide's disk cache inside the Task's onBackground
                        // callback, because Glide does not allow disk-cache clearing on the main
                        // thread.
                        Context context = getActivity();
                        new Task(new Listener() {

                            @Override
                            public void onBackground(Listener task) {
                                Glide.get(context).clearDiskCache();
                            }

                            @Override
                            public void onProgressChange() {

                            }

                            @Override
                            public void onFinish() {

                            }
                        });

                        refresh();
                        // The swipe spinner is stopped at once; when the fragment is visible, the
                        // progress popup from the non-silent download takes its place.
                        pullToRefresh.setRefreshing(false);
                    }
                }
        );

        CommunityCore.addVisibleListener(visibleListener = new OnVisibleListener() {
            @Override
            public void onVisible(boolean visible) {
                if (visible) {
                    // A size no larger than the top entries means only the Publish and Upload
                    // entries are present, so becoming visible triggers a first, non-silent download.
                    if (getPosts().size() <= topsCount) {
                        if (CommunityFragment.currentPage == CommunityFragment.CurrentPage.Feed) {
                            downloadMore(context, false);
                        }
                    }
                }
            }
        });

        // A single static slot, so each new view replaces the previous holder, and refreshAll
        // reaches only the most recently created feed.
        CommunityCore.refreshs = new Refreshs() {
            @Override
            public void refreshAll() {
                refresh();
            }
        };


        // Leaving the Feed tab empties the list, and coming back triggers a full refresh that
        // reloads from the first page.
        communityPageListener = new OnPageChangeListener() {
            @Override
            public void onChangePage(CommunityFragment.CurrentPage currentPage) {
                if (currentPage != CommunityFragment.CurrentPage.Feed) {
                    clearAll();
                } else {
                    refresh();
                }
            }
        };
        CommunityFragment.onPageChangeListenerList.add(communityPageListener);

        // Applies only while the community section is on Feed: leaving the Community main page
        // tells the adapter it lost focus, and coming back restores it.
        editorPageListener = new com.valrerix.enginestable.Activities.Main.Activities.OnPageChangeListener() {
            @Override
            public void onChangePage(Main.CurrentPage currentPage) {
                if (CommunityFragment.currentPage == CommunityFragment.CurrentPage.Feed) {
                    if (currentPage != Main.CurrentPage.Community) {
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
     * Any existing dialog is destroyed before it is replaced, so only one instance stays alive.
     */
    private void createPopupDialog() {
        if (popupDialog != null) {
            popupDialog.destroy();
        }
        popupDialog = new PopupDialog(getContext(), new com.valrerix.enginestable.Activities.UtilsClasses.PopupDialog.Listener() {
            @Override
            public void onOk() {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Runs at most once per adapter lifetime; with a null context nothing is built, and
     * getMyAdapter then returns null.
     */
    private void createAdapter(Context context) {
        if (context != null) {
            if (myAdapter == null) {
                // The top entries go straight into the list before the adapter exists, so the
                // adapter starts with Publish and Upload already in place.
                createTops(false);
                myAdapter = new FeedAdapter(FeedAdapter.Type.Feed, context, activity, getPosts(), getChildFragmentManager(), new AdapterToFragment() {
                    @Override
                    public void openPublish() {
                        // Publishing needs a logged-in user; otherwise the login screen opens in
                        // its place.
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

                // Predictive item animations are turned off for this list.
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
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        // Scroll handling applies only while the main page is Community.
                        if (Main.pageToMainListener.getCurrentPage() == Main.CurrentPage.Community) {
                            int max = getPosts().size();
                            // The end counts as reached when the last visible position is within
                            // two of the size; for example, with 21 entries, a last visible
                            // position of 19 gives 19 + 2 = 21 >= 21, so a download starts.
                            boolean lastItem = max > 0 && linearLayoutManager.findLastVisibleItemPosition() + 2 >= max;

                            if (max > 0 && lastItem) {
                                if (!requested) {
                                    if (CommunityFragment.currentPage == CommunityFragment.CurrentPage.Feed) {
                                        requested = true;
                                        // Scroll-triggered downloads are silent, so no progress
                                        // popup interrupts scrolling.
                                        downloadMore(context, true);
                                    }
                                }
                            } else {
                                requested = false;
                            }

                            // The top bar is always shown when the first item is visible on the
                            // Feed tab.
                            if (linearLayoutManager.findFirstVisibleItemPosition() == 0) {
                                if (CommunityFragment.currentPage == CommunityFragment.CurrentPage.Feed) {
                                    Main.pageToMainListener.openCloseTopbar(true);
                                }
                            } else {
                                // The top bar hides on a downward scroll larger than 5% of the
                                // smaller screen side and shows on an upward scroll larger than
                                // 10%; on a 1080x1920 screen that means dy > 54 hides it and dy <
                                // -108 shows it.
                                if (dy > Mathf.min(Screen.getHeight(), Screen.getWidth()) * 0.05F) {
                                    Main.pageToMainListener.openCloseTopbar(false);
                                } else if (dy < -(Mathf.min(Screen.getHeight(), Screen.getWidth()) * 0.1F)) {
                                    Main.pageToMainListener.openCloseTopbar(true);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * silent suppresses the progress popup, and so do calls made while the fragment is not
     * visible; the toast is shown either way.
     */
    private void downloadMore(final Context context, boolean silent) {
        if (!downloading) {
            if (context != null) {
                try {
                    // The toast is wrapped so that a failure to show it does not stop the request.
                    Toast.makeText(context, new MLString("Loading more...", "Carregando mais publicações...").toString(), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                downloading = true;
                // The generation is captured now so the callbacks can tell whether a refresh
                // happened while the request was in flight.
                final int generation = feedGeneration;

                PostAsync postAsync = new PostAsync(new PostInterface() {
                    @Override
                    public void processFinish(String result) {
                        // A response from an older generation belongs to a list that refresh has
                        // since cleared, so its posts are discarded rather than appended to the
                        // new feed.
                        if (generation != feedGeneration) {
                            return;
                        }
                        final JSONObject object = Json.stringToObject(result);
                        JSONArray jsonArray = Json.getArray(object, "posts");

                        // createList also dismisses the progress popup, and addPosts clears the
                        // downloading flag for the next page.
                        List<FeedPost> loadedPosts = createList(jsonArray, context);
                        addPosts(loadedPosts);
                        try {
                            // An empty page tells the user there is nothing more to load.
                            if (loadedPosts.size() > 0) {
                                Toast.makeText(context, new MLString("Scroll down", "Pronto, desça mais").toString(), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, new MLString("Seems like there's no more posts to see", "é tudo por agora").toString(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void processError(String result) {
                        if (generation != feedGeneration) {
                            return;
                        }
                        // Allow later downloads after a failed request
                        downloading = false;
                        // When PostUtils.checkError returns 1, nothing more is shown here;
                        // otherwise the error_code field decides which message the popup shows.
                        boolean error = PostUtils.checkError(result, getContext(), popupDialog) == 1;
                        if (!error) {
                            JSONObject object = Json.stringToObject(result);
                            String errorCode = Json.getValueFromObject(object, "error_code");

                            if (popupDialog != null) {
                                // Code "0x0005" is shown as invalid credentials; every other code
                                // gets the generic server-error message.
                                if (errorCode.equals("0x0005")) {
                                    popupDialog.showError("Ops!", "Invalid credentials", "Got it");
                                } else {
                                    popupDialog.showError("Sorry", "Our server returned unknown error", "Got it");
                                }
                            }
                        }
                    }
                });

                // The double-brace initializer builds an anonymous HashMap subclass that holds the
                // paging parameters.
                final Map<String, String> post_ = new HashMap<String, String>() {{
                    // The Publish and Upload entries at the head of the list are subtracted, so with
                    // the Publish entry plus 20 loaded posts (21 entries) the request asks from
                    // offset "20".
                    put("offset", "" + (getPosts().size() - topsCount));
                    put("limit", "" + postDownloadQuantity);
                }};

                // The user's token entries are merged in after paging, so any token key with the
                // same name would overwrite offset or limit.
                post_.putAll(Core.settingsController.userController.getPostToken(context));

                // The request starts before the progress popup is shown, and the popup is created
                // on demand if an earlier destroy left it null.
                postAsync.execute(new PostParameters(Core.settingsController.serverPreferences.getUrl("backend/view/community/feed/", "get.php"), post_, context));
                if (isVisible()) {
                    if (!silent) {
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
    }

    /**
     * Turns the "posts" array into FeedPost objects, skipping entries whose "error" value is
     * "zero"; a null array yields an empty list.
     */
    private List<FeedPost> createList(JSONArray jsonArray, Context context) {
        List<FeedPost> posts = new LinkedList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject postObject = Json.getObjectFromArray(jsonArray, i);

                if (!Json.getValueFromObject(postObject, "error").equals("zero")) {
                    FeedComent feedComent = null;

                    // A post carries a preview comment only when a "comment" object exists and has
                    // an id; otherwise feedComent stays null.
                    if (Json.getObjectFromOther(postObject, "comment") != null) {
                        JSONObject comentObject = Json.getObjectFromOther(postObject, "comment");
                        if (Json.getValueFromObject(comentObject, "id") != null) {
                            feedComent = new FeedComent(Json.getValueFromObject(comentObject, "id"),
                                    /*users_id*/Json.getValueFromObject(comentObject, "user_id"),
                                    /*text*/Json.getValueFromObject(comentObject, "text"),
                                    /*likes*/Json.getValueFromObject(comentObject, "likes"),
                                    /*created_at*/Json.getValueFromObject(comentObject, "created_at"),
                                    /*sent_by_username*/Json.getValueFromObject(comentObject, "sent_by_username"),
                                    /*partner_user*/Json.getValueFromObject(comentObject, "partner_user"),
                                    /*adm_user*/Json.getValueFromObject(comentObject, "adm_user"),
                                    FeedPost.Category.Feed);
                        }
                    }

                    List<FeedMedia> medias = new LinkedList<>();
                    JSONArray jsonMedia = Json.getArray(postObject, "media");
                    if (jsonMedia != null && jsonMedia.length() > 0) {
                        for (int j = 0; j < jsonMedia.length(); j++) {
                            JSONObject mediaObject = Json.getObjectFromArray(jsonMedia, j);
                            // Each media entry takes its URL from the "video_link" field.
                            medias.add(new FeedMedia(/*id*/Json.getValueFromObject(mediaObject, "id"),
                                    /*url*/Json.getValueFromObject(mediaObject, "video_link")));
                        }
                    }

                    // view_quantity arrives as a string and is converted with Mathf.stringToInt;
                    // the other fields are passed to FeedPost as strings.
                    posts.add(new FeedPost(Json.getValueFromObject(postObject, "id"),
                            /*users_id*/Json.getValueFromObject(postObject, "user_id"),
                            /*text*/Json.getValueFromObject(postObject, "text"),
                            /*likes*/Json.getValueFromObject(postObject, "likes"),
                            /*comments*/Json.getValueFromObject(postObject, "comments"),
                            /*created_at*/Json.getValueFromObject(postObject, "created_at"),
                            /*app_version*/Json.getValueFromObject(postObject, "app_version"),
                            /*sent_by_username*/Json.getValueFromObject(postObject, "sent_by_username"),
                            /*partner_user*/Json.getValueFromObject(postObject, "partner_user"),
                            /*adm_user*/Json.getValueFromObject(postObject, "adm_user"),
                            feedComent, medias, FeedPost.Category.Feed,
                            /*view_quantity*/Mathf.stringToInt(Json.getValueFromObject(postObject, "view_quantity"))));
                }
            }
        }
        // Dismissing here closes the progress popup of a non-silent download once the response is
        // parsed, even when the page is empty.
        if (popupDialog != null) {
            popupDialog.dimiss();
        }
        return posts;
    }

    /**
     * Every append goes through the adapter, and the downloading flag is cleared even when the
     * adapter is null.
     */
    private void addPosts(List<FeedPost> loadedPosts) {
        FeedAdapter adapter = getMyAdapter();
        if (adapter != null) {
            adapter.addPosts(loadedPosts);
        }
        downloading = false;
    }

    /**
     * Removes every entry through the adapter, including the top entries; refresh adds them back.
     */
    private void clearAll() {
        FeedAdapter adapter = getMyAdapter();
        if (adapter != null) {
            adapter.removeAll();
        }
    }

    /**
     * The generation is bumped first so in-flight responses are ignored. The list is then cleared
     * and the tops re-added, which also clears downloading through addPosts, so the next request
     * counts its offset from only the new top entries.
     */
    private void refresh() {
        feedGeneration++;
        clearAll();
        // Passing true routes the tops through the adapter, because the list is already on screen.
        createTops(true);
        if (CommunityFragment.currentPage == CommunityFragment.CurrentPage.Feed) {
            downloadMore(context, false);
        }
    }

    /**
     * Builds one Publish entry plus one Upload entry per pending upload, and records that count in
     * topsCount; for example, two uploads give topsCount 3 and a first request with offset 0.
     */
    private void createTops(boolean additionAlreadyOnScreen) {
        List<FeedPost> topsPosts = new LinkedList<>();

        topsPosts.add(new FeedPost(FeedPost.Type.Publish));
        for (PostUpload postUpload : CommunityCore.getPostUploads()) {
            topsPosts.add(new FeedPost(FeedPost.Type.Upload));
        }
        topsCount = topsPosts.size();

        // false is used only before the adapter exists, so the entries are added to the backing
        // list directly; true goes through addPosts so the adapter sees them.
        if (!additionAlreadyOnScreen) {
            getPosts().addAll(topsPosts);
        } else {
            addPosts(topsPosts);
        }
    }

    /**
     * The list is created on first access, so callers never receive null.
     */
    public List<FeedPost> getPosts() {
        if (posts == null) {
            posts = new LinkedList<>();
        }
        return posts;
    }

    /**
     * The adapter is built on demand; it is still null if no context is available.
     */
    public FeedAdapter getMyAdapter() {
        if (myAdapter == null) {
            createAdapter(context);
        }
        return myAdapter;
    }

    public void openPublishAct() {
        Intent intent = new Intent(context, CommunityPublishActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void openPostAct(FeedPost selectedPost) {
        // The selected post is handed over through a static field on CommunityCore rather than
        // intent extras, so the viewer reads it from there.
        CommunityCore.selectedPost = selectedPost;
        Intent intent = new Intent(context, CommunityPostViewerActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void openMediaAct(FeedMedia selectedMedia) {
        // Like openPostAct, the media is passed through a static CommunityCore field before the
        // viewer starts.
        CommunityCore.selectedMedia = selectedMedia;
        Intent intent = new Intent(context, CommunityImageViewerActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Releases the list view, dialog and adapter, then removes this fragment's listeners from the
     * static lists filled in createView so they stop calling into a destroyed view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // A failure while releasing the drawing cache is ignored so the rest of the teardown
            // still runs.
            listView.destroyDrawingCache();
        } catch (Exception e) {
        }
        listView = null;

        if (popupDialog != null) {
            popupDialog.destroy();
        }
        popupDialog = null;

        if (myAdapter != null) {
            myAdapter.destroy();
        }
        // With the adapter cleared, the next createView builds a new one.
        myAdapter = null;
        CommunityFragment.onPageChangeListenerList.remove(communityPageListener);
        EditorActivity.onPageChangeListenerList.remove(editorPageListener);
        CommunityCore.onVisibleListenerList.remove(visibleListener);
        context = null;
    }
}
