/*
 * Runs a paged package search. The query comes from the static SearchController.params, and each
 * page is fetched from the store backend's search.php with an offset taken from the size of the
 * packages list. The parsed packages are added to a grid through SearchAdapterListView after those
 * whose id is already shown are dropped. The first page loads in the foreground behind a progress
 * dialog; later pages load in the background when the grid's scroll listener finds at most two
 * items left below the visible ones. The downloading flag blocks overlapping requests and
 * requested stops the scroll listener from asking again; an empty page leaves both set, and a
 * failed request clears them.
 */
package com.valrerix.enginestable.Activities.Social.MarketPlace.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.Toast;

import com.valrerix.enginestable.Activities.Social.MarketPlace.Activities.Apdaters.AdapterToActivity;
import com.valrerix.enginestable.Activities.Social.MarketPlace.Activities.Apdaters.SearchAdapterListView;
import com.valrerix.enginestable.Activities.Social.MarketPlace.Fragments.StoreHome.SearchController;
import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.Objects.StorePackage;
import com.valrerix.enginestable.Activities.UtilsClasses.SocialActivity;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.MultiLingualString.MLString;
import com.valrerix.enginestable.Utils.Post.PostAsync;
import com.valrerix.enginestable.Utils.Post.PostUtils;
import com.valrerix.enginestable.Utils.Post.objects.Json;
import com.valrerix.enginestable.Utils.Post.objects.PostInterface;
import com.valrerix.enginestable.Utils.Post.objects.PostParameters;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MPSearchViewer extends SocialActivity {

    //views
    private GridView gridview;

    //variaveis
    private List<StorePackage> packages;


    private boolean downloading, requested;

    //adapter
    private SearchAdapterListView myAdapter;

    /**
     * Passes the layout and a string to the SocialActivity base, and turns off two of its
     * inherited options before any view is created.
     */
    public MPSearchViewer() {
        super(R.layout.actvity_marketplace_search, "Without publishing!");
        restartWhenChangeOrientation = false;
        allowExitPopup = false;
    }


    @Override
    public void createView(View content, Bundle savedInstanceState) {
        super.createView(content, savedInstanceState);

        //add middle bar
        setTittle(new MLString("", "").toString());

        //add views
        gridview = content.findViewById(R.id.gridview);


        workViews();
    }

    private void workViews() {
        // The search parameters live in a static field that is filled elsewhere; without them
        // there is nothing to query, so the screen closes.
        if (SearchController.params != null) {
            //set toolbar
            String text = SearchController.params.text;
            String publisher = SearchController.params.publisher;
            // A publisher filter is shown after the text, e.g. text "tree" with publisher "user1"
            // gives "tree @user1".
            if (publisher != null && !publisher.isEmpty()) setTittle(text + " @" + publisher);
            else setTittle(text);

            // The first page loads in the foreground, so the progress dialog is shown.
            downloadMore(context, false);
        } else {
            exit();
        }
    }

    private void downloadMore(final Context context, final boolean backgroundMode) {
        // Only one request runs at a time. The flag is cleared in addPosts when a page brings more
        // than one package, or on a failed request, so it stays set after an empty page or a
        // single-item page.
        if (downloading) {
            return;
        }
        downloading = true;

        PostAsync postAsync = new PostAsync(new PostInterface() {
            @Override
            public void processFinish(String output) {
                // A reply without a packages array yields an empty list and is handled the same
                // way as the end of the results.
                JSONObject object = Json.stringToObject(output);
                JSONArray array = Json.getArray(object, "packages");
                List<StorePackage> newposts = createList(array, context);

                //adicionar no grid view

                if (newposts.size() > 0) {
                    addPosts(newposts);
                } else {
                    //não tem mais packacages, a procura acabou
                    requested = true;
                    // requested stays true, so the scroll listener stops preloading, and a toast
                    // tells the user the results are exhausted.
                    Toast.makeText(context, "No more packages found", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void processError(String error) {
                // Both flags are cleared so the next scroll near the end retries with the same
                // offset.
                downloading = false;
                requested = false;
                int errorcode = PostUtils.checkError(error, context, popupDialog);
                if (errorcode != 1) {
                    JSONObject object = Json.stringToObject(error);
                    String ecode = Json.getValueFromObject(object, "error_code");

                    if (popupDialog != null) {
                        if (ecode.equals("0x0005")) {
                            popupDialog.showError("Ops!", "Invalid credentials", "Got it");
                        } else {
                            popupDialog.showError("Sorry", "Our server returned unknown error", "Got it");
                        }
                    }
                }
            }
        });

        // Computed before the request map is built; getOffsetValue derives it from the current
        // list size.
        final String offset = "" + getOffsetValue();

        // The four search fields come from SearchController.params; token fields added by putAll
        // replace any key with the same name.
        HashMap<String, String> params = new HashMap<String, String>() {{
            put("offset", offset);
            put("text", SearchController.params.text);
            put("categories", SearchController.params.categories);
            put("publisher", SearchController.params.publisher);
            put("sortby", SearchController.params.sortby);
        }};
        params.putAll(Core.settingsController.userController.getPostToken(context));

        postAsync.execute(new PostParameters(
                Core.settingsController.serverPreferences.getUrl("backend/view/packageStore/", "search.php"),
                params,
                context));

        // Background requests started by scrolling skip the progress dialog so the grid stays
        // usable; createList dismisses the dialog once a reply is parsed.
        if (!backgroundMode) {
            if (popupDialog != null) popupDialog.showProgress("Going on!", "Loading package list");
        }
    }

    private List<StorePackage> createList(JSONArray array, Context context) {
        List<StorePackage> posts = new LinkedList<>();

        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject post = Json.getObjectFromArray(array, i);
                // Names and descriptions are resolved to one language by MLString from the plain
                // and _pt fields and stored as strings.
                posts.add(new StorePackage(
                        Json.getValueFromObject(post, "pack_id"),

                        new MLString(
                                Json.getValueFromObject(post, "name"),
                                Json.getValueFromObject(post, "name_pt")
                        ).toString(),


                        Mathf.stringToInt(Json.getValueFromObject(post, "price_magiccoins")),
                        Mathf.stringToInt(Json.getValueFromObject(post, "price_acessusage_mc"), -1),
                        Json.getValueFromObject(post, "tags"),
                        Json.getValueFromObject(post, "download_quantity"),
                        Json.getValueFromObject(post, "created_at"),

                        new MLString(
                                Json.getValueFromObject(post, "description"),
                                Json.getValueFromObject(post, "description_pt")
                        ).toString(),
                        Json.getValueFromObject(post, "sent_by_user_id"),
                        Json.getValueFromObject(post, "sent_by_username"),
                        Json.getValueFromObject(post, "min_version"),
                        Json.getValueFromObject(post, "promotion"),
                        Json.getValueFromObject(post, "promotion_usageaccess")
                ));
            }
        }

        // Dismissed here, inside parsing, so any successful reply, even an empty one, closes the
        // progress dialog.
        if (popupDialog != null) popupDialog.dimiss();

        return posts;
    }

    private void addPosts(List<StorePackage> nposts) {
        /*
        *   Esse codigo não checa se o usuário ja fez download desse pacote.
        *
        * */
        List<StorePackage> npack = new LinkedList<>();

        // When the adapter already has items, each new package is kept only if no existing item
        // shares its id; this is a nested scan, so its cost grows with both list sizes. When the
        // adapter is missing or empty, every package passes through unchanged.
        if (myAdapter != null && myAdapter.getItens().size() > 0) {
            for (StorePackage npost : nposts) {
                if (npost == null) continue;

                boolean found = false;

                for (StorePackage post : myAdapter.getItens()) {
                    if (post == null) continue;

                    if (npost.getId().equals(post.getId())) {
                        found = true;
                        break;
                    }

                }

                if (!found) npack.add(npost);
            }

        } else {
            npack.addAll(nposts);
        }

        //get adapter
        SearchAdapterListView sadapter = getMyAdapter();
        if (sadapter != null) sadapter.addPosts(npack);

        if (nposts.size() > 1) {
            downloading = false;
            requested = false;
        }
    }

    public SearchAdapterListView getMyAdapter() {
        if (myAdapter == null) createAdapter(context);
        return myAdapter;
    }

    /**
     * Built once, on the first page, over the list from getPackages; tapping a package opens
     * PackageViewer sliding in from the right.
     */
    private void createAdapter(Context context) {
        if (context != null && myAdapter == null) {
            myAdapter = new SearchAdapterListView(context, R.layout.mp_single_pack_v2, getPackages(), new AdapterToActivity() {
                @Override
                public void openPackage(StorePackage post) {
                    Intent intent = new Intent(context, PackageViewer.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
            gridview.setAdapter(myAdapter);
            gridview.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    final int threshold = 2;
                    // Preloads when the grid has items and at most two remain below the visible
                    // ones: with 20 items, first visible 15 and 4 visible, 20 - 19 = 1, which is
                    // within the threshold, so the next page is requested.
                    boolean preloadsNow = (totalItemCount > 0) && ((totalItemCount - (firstVisibleItem + visibleItemCount)) <= threshold);

                    if (preloadsNow && !requested && !downloading) {
                        // requested is set before downloadMore so further scroll events during the
                        // same request do not start another one.
                        requested = true;
                        downloadMore(context, true);
                    }
                }
            });
        }
    }

    public List<StorePackage> getPackages() {
        if (packages == null) packages = new LinkedList<>();
        return packages;
    }

    public int getOffsetValue() {
        // One less than the current list size, floored at zero: an empty list and a one-item list
        // both send offset 0, and a list of 10 sends 9.
        return Mathf.clampMin(0, getPackages().size() - 1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the package list when the activity is destroyed.
        if (packages != null)
            packages.clear();
    }
}
