/*
 * Shows the bug-report tab of the community feed: a RecyclerView whose FeedAdapter draws from one
 * shared post list, which starts with header entries (one Publish entry plus one Upload entry per
 * pending upload) followed by pages of posts fetched from the server. Pages are requested by
 * offset and limit when the feed is refreshed, when the tab becomes visible with only headers
 * loaded, and when the user scrolls near the end. A generation counter makes callbacks from
 * requests started before the latest refresh return without touching the list. Listeners are added
 * to static lists on CommunityFragment, EditorActivity and CommunityCore during view creation and
 * removed again in onDestroyView, and taps open other activities by handing the selection over
 * through static fields on CommunityCore.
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

public class BugReportFragment extends Fragment {
    private Context context;
    private Activity activity;
    /**
     * Set once a scroll near the end has started a load and cleared when the list scrolls away
     * from the end, so each approach to the bottom sends at most one request from the scroll
     * listener.
     */
    private boolean requested;
    /**
     * Backing list handed to the FeedAdapter, created lazily by getPosts; header entries sit at
     * its head and fetched posts follow.
     */
    private List<FeedPost> posts;
    private FeedAdapter myAdapter;
    public RecyclerView listView;
    public PopupDialog popupDialog;
    private LinearLayoutManager linearLayoutManager;
    /**
     * True while a page request is in flight; downloadMore returns early while it is set, and
     * addPosts or processError resets it.
     */
    private boolean downloading;
    /**
     * Page size sent to the server as the "limit" parameter.
     */
    private int postDownloadQuantity = 20;
    /**
     * Incremented by refresh; each request captures the value when it starts, and its callbacks
     * compare against it.
     */
    private int downloadGeneration;
    /**
     * Number of header entries made by the last createTops, subtracted from the list size to get
     * the offset; it starts at 1, matching the single Publish entry when no uploads are pending.
     */
    private int topsCount = 1;
    /**
     * The three listeners are kept in fields so onDestroyView can remove the same instances it
     * registered.
     */
    private OnPageChangeListener communityPageListener;
    private com.valrerix.enginestable.Activities.Main.Activities.OnPageChangeListener editorPageListener;
    private OnVisibleListener visibleListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community_feed, container, false);
        // createView runs before the view is returned, so the list, adapter and listeners exist
        // once the framework attaches the view.
        createView(view);
        return view;
    }

    private void createView(View view) {
        // Context and activity are stored first because createAdapter and every later callback
        // read these fields rather than calling getContext again.
        context = getContext();
        activity = getActivity();
        listView = view.findViewById(R.id.recyclerview);
        // listView must already be found here, since createAdapter sets the layout manager,
        // adapter and scroll listener on it.
        createPopupDialog();
        createAdapter(context);
        SwipeRefreshLayout pullToRefresh = view.findViewById(R.id.pullToRefresh);
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                final Context context = getActivity();
                new Task(new com.valrerix.enginestable.Utils.Task.Listener() {
                    @Override
                    public void onProgressChange() {
                    }

                    @Override
                    public void onBackground(Listener listener) {
                        // Glide requires clearDiskCache to run off the main thread, which is why
                        // it sits in the background step of a Task.
                        Glide.get(context).clearDiskCache();
                    }

                    @Override
                    public void onFinish() {
                    }
                });
                // The swipe spinner is stopped right after refresh starts; loading progress is
                // shown by the popup dialog in downloadMore instead.
                refresh();
                pullToRefresh.setRefreshing(false);
            }
        });

        CommunityCore.addVisibleListener(visibleListener = new OnVisibleListener() {
            @Override
            public void onVisible(boolean visible) {
                // A size no larger than the top entries means only the Publish and Upload entries
                // are present, so the first page is loaded when the tab becomes visible.
                if (visible && getPosts().size() <= topsCount) {
                    if (CommunityFragment.currentPage == CommunityFragment.CurrentPage.BugReport) {
                        downloadMore(context, false);
                    }
                }
            }
        });

        // refreshs is a single static slot, so refreshAll reaches whichever fragment view assigned
        // it most recently.
        CommunityCore.refreshs = new Refreshs() {
            @Override
            public void refreshAll() {
                refresh();
            }
        };


        // Leaving this community tab empties the adapter; entering it reloads from the start
        // through refresh.
        communityPageListener = new OnPageChangeListener() {
            @Override
            public void onChangePage(CommunityFragment.CurrentPage page) {
                if (page != CommunityFragment.CurrentPage.BugReport) { // não é este
                    clearAll();
                } else { // é este
                    refresh();
                }
            }
        };
        CommunityFragment.onPageChangeListenerList.add(communityPageListener);

        // Reacts to page changes of the main screen only while bug reports are the current
        // community tab: returning to Community calls returnFocus, and any other page calls
        // lostFocus.
        editorPageListener = new com.valrerix.enginestable.Activities.Main.Activities.OnPageChangeListener() {
            @Override
            public void onChangePage(Main.CurrentPage newPage) {
                final boolean isCurrentTab = CommunityFragment.currentPage == CommunityFragment.CurrentPage.BugReport;
                if (isCurrentTab) {
                    if (newPage == Main.CurrentPage.Community) {
                        if (myAdapter != null) {
                            myAdapter.returnFocus();
                        }
                    } else {
                        if (myAdapter != null) {
                            myAdapter.lostFocus();
                        }
                    }
                }
            }
        };
        EditorActivity.onPageChangeListenerList.add(editorPageListener);
    }

    private void createPopupDialog() {
        // An existing dialog is destroyed before being replaced; both button callbacks are empty,
        // so the dialog only displays progress and errors.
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
     * Does nothing for a null context or when the adapter already exists, so the header entries
     * are added and the scroll listener attached only once per adapter.
     */
    private void createAdapter(Context context) {
        if (context == null) {
            return;
        }
        if (myAdapter == null) {
            // Headers go straight into the list here because addPosts goes through getMyAdapter,
            // which would re-enter createAdapter while myAdapter is still null.
            createTops(false);
            myAdapter = new FeedAdapter(FeedAdapter.Type.BugReport, context, activity, getPosts(), getChildFragmentManager(), new AdapterToFragment() {
                @Override
                public void openPublish() {
                    if (!Core.settingsController.userController.isLogged()) {
                        Core.settingsController.userController.openLoginScreen(context);
                    } else {
                        openPublishAct();
                    }
                }

                @Override
                public void openPost(FeedPost post) {
                    openPostAct(post);
                }

                @Override
                public void openMedia(FeedMedia feedMedia) {
                    openMediaAct(feedMedia);
                }
            });
            linearLayoutManager = new LinearLayoutManager(context) {
                @Override
                public boolean supportsPredictiveItemAnimations() {
                    // Returning false turns off predictive item animations for this list.
                    return false;
                }
            };
            listView.setLayoutManager(linearLayoutManager);

            listView.setAdapter(myAdapter);
            listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Scroll handling applies only while the main screen shows the Community page.
                    if (Main.pageToMainListener.getCurrentPage() == Main.CurrentPage.Community) {
                        int max = getPosts().size();
                        // Near the end means the last visible position is within two of the list
                        // size; with 21 entries, a last visible position of 19 gives 21 >= 21, so
                        // a load is requested.
                        boolean atEnd = linearLayoutManager.findLastVisibleItemPosition() + 2 >= max;
                        if ((max > 0) && (atEnd)) {

                            // The request is made only once per approach to the end and only when
                            // bug reports are the current tab; scrolling back up resets requested
                            // through the else branch.
                            if (!requested) {
                                if (CommunityFragment.currentPage == CommunityFragment.CurrentPage.BugReport) {
                                    requested = true;
                                    downloadMore(context, true);
                                }
                            }
                        } else {
                            requested = false;
                        }
                        // The top bar opens whenever the first item is visible on this tab;
                        // otherwise a downward step larger than 5% of the smaller screen side
                        // closes it and an upward step larger than 10% opens it, so on a 1080x1920
                        // screen it closes for dy above 54 and opens for dy below -108.
                        if (linearLayoutManager.findFirstVisibleItemPosition() == 0) {
                            if (CommunityFragment.currentPage == CommunityFragment.CurrentPage.BugReport) {
                                Main.pageToMainListener.openCloseTopbar(true);
                            }
                        } else if (dy > Mathf.min(Screen.getHeight(), Screen.getWidth()) * 0.05f) {
                            Main.pageToMainListener.openCloseTopbar(false);
                        } else if (dy < -(Mathf.min(Screen.getHeight(), Screen.getWidth()) * 0.1f)) {
                            Main.pageToMainListener.openCloseTopbar(true);
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends one page request; onlyPost is true when called from scrolling, which suppresses the
     * progress dialog. Nothing is sent when the user is not logged in or a request is already
     * running.
     */
    private void downloadMore(final Context context, boolean onlyPost) {
        if (!Core.settingsController.userController.isLogged()) {
            return;
        }

        if (downloading) {
            return;
        }
        if (context != null) {
            Toast.makeText(context, new MLString("Loading more...", "Carregando mais publicações...").toString(), Toast.LENGTH_SHORT).show();
            downloading = true;
            // The generation captured here is compared in both callbacks, so a refresh while the
            // request runs makes its result return without effect.
            final int generation = downloadGeneration;
            PostAsync asyncTask = new PostAsync(new PostInterface() {
                @Override
                public void processFinish(String output) {
                    if (generation != downloadGeneration) {
                        return;
                    }
                    // createList also dismisses the popup dialog, which hides the progress shown
                    // below once the response arrives.
                    JSONArray jsonArray = Json.getArray(Json.stringToObject(output), "posts");
                    List<FeedPost> list = createList(jsonArray, context);
                    // addPosts appends the page to the adapter and clears downloading, which lets
                    // the next scroll-triggered load through.
                    addPosts(list);
                    try {
                        // An empty page means the server has no further posts, and only the toast
                        // text differs.
                        boolean isEnd = list.size() <= 0;
                        if (!isEnd) {
                            Toast.makeText(context, new MLString("Scroll down", "Pronto, desça mais").toString(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, new MLString("Seems like there's no more posts to see", "é tudo por agora").toString(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                }

                @Override
                public void processError(String output) {
                    if (generation != downloadGeneration) {
                        return;
                    }
                    downloading = false;
                    // The error code is read only when PostUtils.checkError does not return 1;
                    // code "0x0005" shows a credentials message and any other code a generic
                    // server message.
                    if (PostUtils.checkError(output, getContext(), popupDialog) != 1) {
                        String errorCode = Json.getValueFromObject(Json.stringToObject(output), "error_code");
                        if (popupDialog != null) {
                            if (errorCode.equals("0x0005")) {
                                popupDialog.showError("Ops!", "Invalid credentials", "Got it");
                            } else {
                                popupDialog.showError("Sorry", "Our server returned unknown error", "Got it");
                            }
                        }
                    }
                }
            });
            HashMap<String, String> parameters = new HashMap<String, String>() {{
                // The Publish and Upload entries from createTops sit at the head of the list, so
                // their count is subtracted. For example, the header plus 20 loaded posts gives
                // size 21 and sends offset 20.
                put("offset", getPosts().size() - (topsCount) + "");
                put("limit", (postDownloadQuantity) + "");
            }};
            // Token parameters are merged after offset and limit, so a token key of the same name
            // would replace them.
            parameters.putAll(Core.settingsController.userController.getPostToken(context));
            asyncTask.execute(new PostParameters(Core.settingsController.serverPreferences.getUrl("backend/view/community/bugreport/", "get.php"), parameters, context));
            // The progress dialog appears only for visible, non-scroll loads, and it is recreated
            // first if onDestroyView or an earlier path left it null.
            if (isVisible() && !onlyPost) {
                if (popupDialog == null) {
                    createPopupDialog();
                }
                if (popupDialog != null) {
                    popupDialog.showProgress("Going on!", "Loading feed list");
                }
            }
        }
    }

    /**
     * Turns the "posts" array into FeedPost objects tagged BugReport, skipping entries whose
     * "error" value is "zero". A null array yields an empty list, and the popup dialog is
     * dismissed on every path.
     */
    private List<FeedPost> createList(JSONArray jsonArray, Context context) {
        List<FeedPost> list = new LinkedList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = Json.getObjectFromArray(jsonArray, i);
                String error = Json.getValueFromObject(jsonObject, "error");
                if (!error.equals("zero")) {
                    FeedComent feedComent = null;

                    // A post carries at most one comment, built only when a "comment" object with
                    // an "id" is present; otherwise the post gets null.
                    if (Json.getObjectFromOther(jsonObject, "comment") != null) {
                        JSONObject co = Json.getObjectFromOther(jsonObject, "comment");
                        if (Json.getValueFromObject(co, "id") != null) {
                            String id = Json.getValueFromObject(co, "id");
                            String user_id = Json.getValueFromObject(co, "user_id");
                            String text = Json.getValueFromObject(co, "text");
                            String likes = Json.getValueFromObject(co, "likes");
                            String created_at = Json.getValueFromObject(co, "created_at");
                            String sent_by_username = Json.getValueFromObject(co, "sent_by_username");
                            String partner_user = Json.getValueFromObject(co, "partner_user");
                            String adm_user = Json.getValueFromObject(co, "adm_user");
                            feedComent = new FeedComent(
                                    id,
                                    user_id,
                                    text,
                                    likes,
                                    created_at,
                                    sent_by_username,
                                    partner_user,
                                    adm_user,
                                    FeedPost.Category.BugReport
                            );
                        }
                    }
                    String id = Json.getValueFromObject(jsonObject, "id");
                    String user_id = Json.getValueFromObject(jsonObject, "user_id");
                    String text = Json.getValueFromObject(jsonObject, "text");
                    String likes = Json.getValueFromObject(jsonObject, "likes");
                    String comments = Json.getValueFromObject(jsonObject, "comments");
                    String created_at = Json.getValueFromObject(jsonObject, "created_at");
                    String app_version = Json.getValueFromObject(jsonObject, "app_version");
                    String sent_by_username = Json.getValueFromObject(jsonObject, "sent_by_username");
                    String partner_user = Json.getValueFromObject(jsonObject, "partner_user");
                    String adm_user = Json.getValueFromObject(jsonObject, "adm_user");

                    List<FeedMedia> feedMediaStrings = new LinkedList<>();
                    // Each entry of the optional "media" array becomes a FeedMedia from its "id"
                    // and "video_link"; a missing or empty array leaves the list empty.
                    JSONArray array = Json.getArray(jsonObject, "media");
                    if (array != null) {
                        if (array.length() > 0) {
                            for (int i1 = 0; i1 < array.length(); i1++) {
                                JSONObject object = Json.getObjectFromArray(array, i1);
                                String mid = Json.getValueFromObject(object, "id");
                                String link = Json.getValueFromObject(object, "video_link");
                                FeedMedia feedMedia = new FeedMedia(mid, link);
                                feedMediaStrings.add(feedMedia);
                            }
                        }
                    }

                    list.add(new FeedPost(
                            id,
                            user_id,
                            text,
                            likes,
                            comments,
                            created_at,
                            app_version,
                            sent_by_username,
                            partner_user,
                            adm_user,
                            feedComent,
                            feedMediaStrings,
                            FeedPost.Category.BugReport, 0)
                    );
                }
            }
        }
        if (popupDialog != null) {
            popupDialog.dimiss();
        }
        return list;
    }

    /**
     * downloading is reset even when no adapter could be made, so a failed adapter lookup cannot
     * block later loads.
     */
    private void addPosts(List<FeedPost> posts) {
        FeedAdapter myAdapter = getMyAdapter();
        if (myAdapter != null) {
            myAdapter.addPosts(posts);
        }
        downloading = false;
    }

    /**
     * getMyAdapter may build the adapter first, which adds header entries before removeAll runs.
     */
    private void clearAll() {
        FeedAdapter myAdapter = getMyAdapter();
        if (myAdapter != null) {
            myAdapter.removeAll();
        }
    }

    /**
     * The generation is raised before anything else, so responses from requests already in flight
     * are ignored; then the list is emptied, the headers are re-added through the adapter and, on
     * this tab, the first page is requested.
     */
    private void refresh() {
        downloadGeneration++;
        clearAll();
        createTops(true);
        if (CommunityFragment.currentPage == CommunityFragment.CurrentPage.BugReport) {
            downloadMore(context, false);
        }
    }

    /**
     * Builds one Publish entry and one Upload entry per pending upload; with two pending uploads
     * topsCount becomes 3. With clear false the entries go directly into the list, otherwise
     * through the adapter.
     */
    private void createTops(boolean clear) {
        List<FeedPost> tops = new LinkedList<>();
        tops.add(new FeedPost(FeedPost.Type.Publish));
        for (PostUpload p : CommunityCore.getPostUploads()) {
            tops.add(new FeedPost(FeedPost.Type.Upload));
        }
        topsCount = tops.size();
        if (!clear) {
            getPosts().addAll(tops);
        } else {
            addPosts(tops);
        }
    }

    /**
     * Lazily creating the list lets createTops and the scroll listener use it before any post
     * arrives.
     */
    public List<FeedPost> getPosts() {
        if (posts == null) {
            posts = new LinkedList<>();
        }
        return posts;
    }

    /**
     * May build the adapter on first use and returns null when no context has been stored yet.
     */
    public FeedAdapter getMyAdapter() {
        if (myAdapter == null) {
            createAdapter(context);
        }
        return myAdapter;
    }

    public void openPublishAct() {
        // The publish screen needs no data, so the intent carries no extras.
        Intent intent = new Intent(context, CommunityPublishActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void openPostAct(FeedPost feedPost) {
        // The chosen post travels through the static CommunityCore.selectedPost, set before the
        // viewer activity starts.
        CommunityCore.selectedPost = feedPost;
        Intent intent = new Intent(context, CommunityPostViewerActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void openMediaAct(FeedMedia feedMedia) {
        // The chosen media is handed over through CommunityCore.selectedMedia, set before the
        // viewer starts, in the same way.
        CommunityCore.selectedMedia = feedMedia;
        Intent intent = new Intent(context, CommunityImageViewerActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Releases every view-bound object and unregisters the listeners added in createView, so the
     * static lists no longer reach this fragment; myAdapter becomes null, so the next createView
     * builds a new adapter with fresh headers.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Any exception from destroyDrawingCache is swallowed so the cleanup below still runs.
            listView.destroyDrawingCache();
        } catch (Exception ignored) {
        }
        listView = null;
        if (popupDialog != null) {
            popupDialog.destroy();
        }
        popupDialog = null;
        if (myAdapter != null) {
            myAdapter.destroy();
        }
        myAdapter = null;
        CommunityFragment.onPageChangeListenerList.remove(communityPageListener);
        EditorActivity.onPageChangeListenerList.remove(editorPageListener);
        CommunityCore.onVisibleListenerList.remove(visibleListener);
        // With context null, getMyAdapter cannot rebuild an adapter until createView stores a new
        // context.
        context = null;
    }
}
