/*
 * Shows the official community feed as a RecyclerView backed by FeedAdapter, loading pages from
 * the server's official feed endpoint with an offset and limit, turning the JSON reply into
 * FeedPost items and appending them through the adapter. createView wires the list,
 * pull-to-refresh and the listeners kept in static lists on CommunityCore, CommunityFragment and
 * EditorActivity, and onDestroyView removes the ones it holds fields for. Page changes, visibility
 * and pull-to-refresh all funnel into refresh or downloadMore. A generation counter makes replies
 * to requests sent before the latest refresh be ignored. For users whose admin string contains
 * Official or Dev, publish and upload entries sit above the feed and are left out of the server
 * offset.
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

public class OfficialFeedFragment extends Fragment {
    private Activity activity;
    private Context context;
    /**
     * Created lazily by getPosts and handed to the adapter; the offset sent to the server is
     * computed from its size.
     */
    private List<FeedPost> posts;
    private FeedAdapter myAdapter;
    public RecyclerView listView;
    /**
     * downloading stops overlapping requests and is cleared by addPosts, a processed error, or
     * refresh; requested latches the near-end scroll trigger so it fires once until the user
     * scrolls away from the end.
     */
    private boolean downloading, requested;
    /**
     * postDownloadQuantity is the page size sent as limit; NonFeedPostsQuantity counts the publish
     * and upload entries at the top, which are not server posts.
     */
    private int postDownloadQuantity = 20, NonFeedPostsQuantity = 0;
    public PopupDialog popupDialog;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Bumped by refresh; each request captures the value it started with, and its callbacks return
     * early if the two no longer match.
     */
    private int loadGeneration;
    private OnPageChangeListener communityPageListener;
    private com.valrerix.enginestable.Activities.Main.Activities.OnPageChangeListener mainPageListener;
    private OnVisibleListener visibleListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_community_feed, container, false);
        // Everything in createView depends on the inflated view holding the recyclerview and
        // pullToRefresh ids.
        createView(view);
        return view;
    }

    /**
     * Captures context and activity into fields that the later methods use, builds the popup and
     * adapter, then registers the listeners that drive reloading.
     */
    private void createView(View v) {

        context = getContext();
        activity = getActivity();

        listView = (RecyclerView) v.findViewById(R.id.recyclerview);

        createPopupDialog();
        createAdapter(context);

        SwipeRefreshLayout pullToRefresh = (SwipeRefreshLayout) v.findViewById(R.id.pullToRefresh);
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Glide's disk cache clear has to run off the main thread, so it goes into a
                // background Task while the refresh proceeds at once without waiting for it.
                Context context = getActivity();
                //clear cache
                new Task(new Listener() {
                    @Override
                    public void onBackground(Listener holder) {
                        Glide.get(context).clearDiskCache();
                    }

                    @Override
                    public void onProgressChange() {

                    }

                    @Override
                    public void onFinish() {

                    }
                });

                //clear all
                refresh();
                // The swipe spinner stops right away; any loading progress is instead the popup
                // that downloadMore shows for a non-silent call.
                pullToRefresh.setRefreshing(false);
            }
        });

        // On becoming visible, loads a first page if the list holds no more than the top entries,
        // e.g. an admin with one publish and two upload entries has size 3 and
        // NonFeedPostsQuantity 3, so a non-silent download starts.
        CommunityCore.addVisibleListener(visibleListener = new OnVisibleListener() {
            @Override
            public void onVisible(boolean visible) {
                if (visible) {
                    int so = getPosts().size();
                    if (so <= NonFeedPostsQuantity && (CommunityFragment.currentPage == CommunityFragment.CurrentPage.OfficialFeed)) {
                        downloadMore(context, false);
                    }
                }
            }
        });

        // A single static hook, so the most recently created view of this fragment is the one any
        // refreshAll call reaches.
        CommunityCore.refreshs = new Refreshs() {
            @Override
            public void refreshAll() {
                refresh();
            }
        };

        // Leaving the official tab empties the adapter; coming back runs a full refresh with a new
        // generation rather than reusing old items.
        CommunityFragment.onPageChangeListenerList.add(communityPageListener = new OnPageChangeListener() {
            @Override
            public void onChangePage(CommunityFragment.CurrentPage currentPage) {
                if (currentPage != CommunityFragment.CurrentPage.OfficialFeed) {
                    clearAll();
                } else {
                    refresh();
                }
            }
        });

        // Only acts while the official tab is current, telling the adapter it lost or regained
        // focus as the main pager leaves or returns to Community.
        EditorActivity.onPageChangeListenerList.add(mainPageListener = new com.valrerix.enginestable.Activities.Main.Activities.OnPageChangeListener() {
            @Override
            public void onChangePage(Main.CurrentPage currentPage) {
                if (CommunityFragment.currentPage == CommunityFragment.CurrentPage.OfficialFeed) {
                    if (currentPage != Main.CurrentPage.Community) {
                        if (myAdapter != null)
                            myAdapter.lostFocus();
                    } else {
                        if (myAdapter != null)
                            myAdapter.returnFocus();
                    }
                }
            }
        });
    }

    private void createPopupDialog() {
        // Any previous dialog is destroyed before being replaced, so a repeat call does not leave
        // two instances alive.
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
     * Does nothing without a context or when an adapter already exists. Top entries are put
     * straight into the posts list with createTops(false), because the adapter does not exist yet;
     * going through addPosts would call getMyAdapter, which would call createAdapter again while
     * myAdapter is still null.
     */
    private void createAdapter(Context context) {
        if (context == null) {
            return;
        }
        if (myAdapter == null) {
            createTops(false);
            myAdapter = new FeedAdapter(FeedAdapter.Type.Official, context, activity, getPosts(), getChildFragmentManager(), new AdapterToFragment() {
                @Override
                public void openPublish() {
                    // Publishing needs a logged-in user; otherwise the login screen opens instead.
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
                public void openMedia(FeedMedia media) {
                    openMediaAct(media);
                }
            });
            // Predictive item animations are turned off on this layout manager.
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
                    // Scroll reactions apply only while the main pager shows Community.
                    if (Main.pageToMainListener.getCurrentPage() == Main.CurrentPage.Community) {
                        int size = getPosts().size();
                        // Loading starts within two rows of the end: with 20 items and last
                        // visible position 18, 18 + 2 = 20 >= 20, so endReached is true.
                        boolean endReached = linearLayoutManager.findLastVisibleItemPosition() + 2 >= size;
                        if (size > 0 && endReached) {
                            // Scroll-triggered loads are silent, so no progress popup is shown for
                            // them.
                            if (!requested && (CommunityFragment.currentPage == CommunityFragment.CurrentPage.OfficialFeed)) {
                                requested = true;
                                downloadMore(context, true);
                            }
                        } else {
                            // The latch resets only once the user is away from the end or the list
                            // is empty, so a load that returns nothing is not asked for again
                            // until then.
                            requested = false;
                        }
                        // At the first item the top bar opens; otherwise a downward step over 5%
                        // of the shorter screen side hides it and an upward step over 10% shows
                        // it, e.g. on a 1080-wide screen dy above 54 hides and dy below -108
                        // shows, with smaller moves changing nothing.
                        if (linearLayoutManager.findFirstVisibleItemPosition() == 0) {
                            if (CommunityFragment.currentPage == CommunityFragment.CurrentPage.OfficialFeed)
                                Main.pageToMainListener.openCloseTopbar(true);
                        } else {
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

    /**
     * Skips when a load is running or there is no context. Otherwise it marks downloading, posts
     * offset and limit plus the user's token, and leaves the reply to the callbacks.
     */
    private void downloadMore(Context context, boolean silent) {
        if (downloading || context == null) {
            return;
        }
        try {
            Toast.makeText(context, new MLString("Loading more...", "Carregando mais publicações...").toString(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        downloading = true;
        // Captured so a reply that arrives after a refresh can be told apart from the current
        // load.
        final int generation = loadGeneration;
        PostAsync pa = new PostAsync(new PostInterface() {
            @Override
            public void processFinish(String output) {
                if (generation != loadGeneration)
                    return;
                System.out.println(output);
                JSONObject json = Json.stringToObject(output);
                JSONArray array = Json.getArray(json, "posts");
                // createList also dismisses the popup, so the progress dialog closes here on
                // success.
                List<FeedPost> posts = createList(array, context);
                // addPosts is what clears downloading on success, letting the next scroll load
                // another page.
                addPosts(posts);
                try {
                    // An empty page gives the no-more-posts toast; downloading is still cleared,
                    // so a later near-end scroll can ask again.
                    if (posts.size() > 0)
                        Toast.makeText(context, new MLString("Scroll down", "Pronto, desça mais").toString(), Toast.LENGTH_SHORT).show();
                    else {
                        Toast.makeText(context, new MLString("Seems like there's no more posts to see",
                                "é tudo por agora").toString(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void processError(String output) {
                if (generation != loadGeneration)
                    return;
                System.out.println("ERROR: " + output);
                downloading = false;
                // When PostUtils.checkError does not return 1, the reply's error_code picks the
                // message: one specific code shows the invalid-credentials text and any other the
                // unknown-error text.
                if (PostUtils.checkError(output, getContext(), popupDialog) != 1) {
                    JSONObject json = Json.stringToObject(output);
                    String value = Json.getValueFromObject(json, "error_code");
                    if (popupDialog != null)
                        if (value.equals("0x0005")) {
                            popupDialog.showError("Ops!", "Invalid credentials", "Got it");
                        } else {
                            popupDialog.showError("Sorry", "Our server returned unknown error", "Got it");
                        }
                }
            }
        });
        // Built with an instance initializer; the user token is merged afterwards, so any token
        // key named offset or limit would replace these values. Offset excludes top entries: 3 top
        // entries and 23 items give offset 20.
        HashMap<String, String> token = new HashMap<String, String>() {
            {
                put("offset", "" + (getPosts().size() - NonFeedPostsQuantity));
                put("limit", "" + postDownloadQuantity);
            }
        };
        token.putAll(Core.settingsController.userController.getPostToken(context));
        pa.execute(new PostParameters(Core.settingsController.serverPreferences.getUrl("backend/view/community/official/", "get.php"), token, context));
        // The progress popup appears only for a non-silent call while the fragment is visible, and
        // it is shown after the request is already sent.
        if (isVisible() && !silent) {
            if (popupDialog == null) {
                createPopupDialog();
            }
            if (popupDialog != null) {
                popupDialog.showProgress("Going on!", "Loading feed list");
            }
        }
    }

    /**
     * A null array gives an empty list. Entries whose error value is "zero" are skipped; each
     * other entry becomes an Official post whose text comes from MLString choosing between text_gl
     * and text_pt, with its media built from each id and video_link pair.
     */
    private List<FeedPost> createList(JSONArray array, Context context) {
        List<FeedPost> list = new LinkedList<>();
        if (array != null)
            for (int i = 0; i < array.length(); i++) {
                JSONObject postJson = Json.getObjectFromArray(array, i);
                String error = Json.getValueFromObject(postJson, "error");
                if (!error.equals("zero")) {
                    List<FeedMedia> media = new LinkedList<>();
                    JSONArray mediaArray = Json.getArray(postJson, "media");
                    if (mediaArray != null)
                        if (mediaArray.length() > 0) {
                            for (int j = 0; j < mediaArray.length(); j++) {
                                JSONObject mediaJson = Json.getObjectFromArray(mediaArray, j);
                                media.add(new FeedMedia(Json.getValueFromObject(mediaJson, "id"),
                                        Json.getValueFromObject(mediaJson, "video_link")));
                            }
                        }
                    list.add(new FeedPost(Json.getValueFromObject(postJson, "id"),
                            Json.getValueFromObject(postJson, "user_id"),
                            new MLString(Json.getValueFromObject(postJson, "text_gl"),
                                    Json.getValueFromObject(postJson, "text_pt")).toString(),
                            Json.getValueFromObject(postJson, "likes"),
                            null,
                            Json.getValueFromObject(postJson, "created_at"),
                            Json.getValueFromObject(postJson, "app_version"),
                            Json.getValueFromObject(postJson, "sent_by_username"),
                            Json.getValueFromObject(postJson, "partner_user"),
                            Json.getValueFromObject(postJson, "adm_user"),
                            null,
                            media,
                            FeedPost.Category.Official, 0));
                }
            }
        // The popup is dismissed even when nothing was parsed.
        if (popupDialog != null)
            popupDialog.dimiss();
        return list;
    }

    /**
     * Goes through getMyAdapter, which may build the adapter, and clears downloading even when no
     * adapter could be made.
     */
    private void addPosts(List<FeedPost> l) {
        FeedAdapter myAdapter = getMyAdapter();
        if (myAdapter != null)
            myAdapter.addPosts(l);
        downloading = false;
    }

    private void clearAll() {
        FeedAdapter adapter = getMyAdapter();
        if (adapter != null) {
            adapter.removeAll();
        }
    }

    /**
     * Increments the generation so in-flight replies are ignored and resets downloading so the new
     * request is not blocked, then empties the list, re-adds the top entries through the adapter
     * and downloads only if the official tab is current.
     */
    private void refresh() {
        loadGeneration++;
        downloading = false;
        clearAll();
        createTops(true);
        if (CommunityFragment.currentPage == CommunityFragment.CurrentPage.OfficialFeed)
            downloadMore(context, false);
    }

    // Adds the publish and pending-upload entries shown above the feed for official/dev users
    private void createTops(boolean ownCall) {
        // One upload entry is added per pending PostUpload, so an admin with two uploads gets a
        // count of 3; for other users nothing is added and the count becomes 0.
        List<FeedPost> list = new LinkedList<>();
        if (Core.settingsController.userController.getAdm().contains("Official") ||
                Core.settingsController.userController.getAdm().contains("Dev")) {
            list.add(new FeedPost(FeedPost.Type.Publish));
            for (PostUpload upload : CommunityCore.getPostUploads()) {
                list.add(new FeedPost(FeedPost.Type.Upload));
            }
            if (!ownCall) {
                getPosts().addAll(list);
            } else {
                addPosts(list);
            }
        }
        NonFeedPostsQuantity = list.size();
    }

    /**
     * Lazily created so callers never see null.
     */
    public List<FeedPost> getPosts() {
        if (posts == null) {
            posts = new LinkedList<>();
        }
        return posts;
    }

    /**
     * Builds the adapter on first use; stays null while context is null, such as after
     * onDestroyView.
     */
    public FeedAdapter getMyAdapter() {
        if (myAdapter == null)
            createAdapter(context);
        return myAdapter;
    }

    public void openPublishAct() {
        Intent intent = new Intent(context, CommunityPublishActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void openPostAct(FeedPost post) {
        // The chosen post is passed to the viewer through this static field rather than through
        // the Intent.
        CommunityCore.selectedPost = post;
        Intent intent = new Intent(context, CommunityPostViewerActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void openMediaAct(FeedMedia media) {
        // As with posts, the chosen media travels through a static field on CommunityCore.
        CommunityCore.selectedMedia = media;
        Intent intent = new Intent(context, CommunityImageViewerActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the listeners keeps the static lists from calling into a fragment whose view is
        // gone. Nulling context below makes downloadMore and createAdapter return early
        // afterwards.
        CommunityFragment.onPageChangeListenerList.remove(communityPageListener);
        EditorActivity.onPageChangeListenerList.remove(mainPageListener);
        CommunityCore.onVisibleListenerList.remove(visibleListener);
        try {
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
        myAdapter = null;
        context = null;
    }
}
