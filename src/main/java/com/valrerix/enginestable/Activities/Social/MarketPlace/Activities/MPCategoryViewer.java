/*
 * Shows one level of the marketplace category tree. The activity reads a parent id and a title
 * from its intent, asks the store backend's getHome endpoint for the child categories and their
 * packages, and renders them through a lazily built HomeListController. Tapping a category starts
 * another instance of this same activity for that child, so deeper levels stack up, and the back
 * arrow or back key finishes one level with a reverse slide. Parsed categories are kept in the
 * controller's list, which createView checks before downloading. The loading bar is shown while a
 * request is running and hidden once the list is set or an error arrives.
 */
package com.valrerix.enginestable.Activities.Social.MarketPlace.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.valrerix.enginestable.Activities.Social.MarketPlace.Fragments.StoreHome.HomeListController;
import com.valrerix.enginestable.Activities.Social.MarketPlace.Fragments.StoreHome.HomeListListener;
import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.Objects.StoreHomeCategory;
import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.Objects.StorePackage;
import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.StoreAdapterListener;
import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.StoreCore;
import com.valrerix.enginestable.Activities.Social.User.Listeners;
import com.valrerix.enginestable.Activities.Social.User.StoreUserTopBar;
import com.valrerix.enginestable.Activities.UtilsClasses.CSnackbar.CSnackbar;
import com.valrerix.enginestable.Activities.UtilsClasses.PopupDialog.Listener;
import com.valrerix.enginestable.Activities.UtilsClasses.PopupDialog.PopupDialog;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MPCategoryViewer extends AppCompatActivity {
    public Activity activity;
    public CSnackbar snackbar;
    public PopupDialog popupDialog;
    public StoreUserTopBar userTopBar;

    private LinearLayout content;
    private ConstraintLayout loadinBar;
    private String parent, tittle;

    private Context context;

    private HomeListController listController;

    private boolean visible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m_p_category_viewer);
        activity = this;

        //criar Snackbar
        snackbar = new CSnackbar(findViewById(R.id.snackbar), this);

        //Topbar e user
        userTopBar = new StoreUserTopBar(activity, findViewById(R.id.usertopbar), Core.settingsController.userController, findViewById(R.id.userbar), new Listeners() {
            @Override
            public Activity getActivity() {
                return activity;
            }
        });
        // Publishes this screen's top bar in the static StoreCore field; each viewer that opens
        // overwrites it with its own bar, so the field holds the bar of the most recently created
        // level.
        StoreCore.userTopBar = userTopBar;

        Intent intent = getIntent();

        // Either extra may be null if the starter left it out; the title then shows null text and
        // null is put as the parent request parameter.
        if (intent != null) {
            parent = intent.getStringExtra("PARENT");
            tittle = intent.getStringExtra("TITTLE");

            createView();
        } else {
            exit();
        }
    }


    private void createView() {
        ((TextView) findViewById(R.id.tittleTopbar)).setText(tittle);
        ((ImageView) findViewById(R.id.backTopbar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });

        // content must be assigned before getListController is first called, because the
        // controller is built from this view once and then kept.
        content = findViewById(R.id.content);
        loadinBar = findViewById(R.id.loadingbar);
        // Hidden until a download starts; downloadListV2 shows it after queueing the request.
        if (loadinBar != null) loadinBar.setVisibility(View.GONE);


        context = this;
        // Created before the list is loaded because setListV2 dismisses it and the error handler
        // shows errors through it; both callbacks do nothing, so the dialog only informs.
        popupDialog = new PopupDialog(this, new Listener() {
            @Override
            public void onOk() {

            }

            @Override
            public void onCancel() {

            }
        });

        //ver no cache antes
        if (listController != null && listController.getHomeCategories().size() > 0) {
            setListV2(context, listController.getHomeCategories());
        } else {
            downloadListV2(context, parent);
        }
    }

    private void setListV2(Context context, List<StoreHomeCategory> categories) {
        // The listener turns a category tap into a nested viewer: it stores the category in
        // StoreCore.selectedCategory and builds a breadcrumb title, so "Packages" with child
        // "Textures" gives "Packages -> Textures".
        getListController().setList(context, this, categories, new HomeListListener() {
            @Override
            public void openCategory(StoreHomeCategory storeHomeCategory) {
                StoreCore.selectedCategory = storeHomeCategory;
                openCategoryViewer(storeHomeCategory.getId(), tittle + " -> " + storeHomeCategory.getTittle().toString());
            }
        });
        if (loadinBar != null) loadinBar.setVisibility(View.GONE);

        // Dismisses any dialog raised while loading, since the list is now in place.
        popupDialog.dimiss();
    }

    /**
     * Sends the parent id together with the user's post token fields to getHome.php; on success
     * the "categories" array of the JSON reply goes to createListV2, and a reply without that
     * array leaves the list and the loading bar unchanged.
     */
    private void downloadListV2(Context context, String parent) {
        PostAsync postAsync = new PostAsync(new PostInterface() {
            @Override
            public void processFinish(String output) {
                System.out.println(output);
                JSONObject object = Json.stringToObject(output);
                JSONArray array = Json.getArray(object, "categories");

                createListV2(array, context);
            }

            @Override
            public void processError(String error) {
                if (loadinBar != null) loadinBar.setVisibility(View.GONE);
                // PostUtils.checkError handles the error first; only when it returns something
                // other than 1 is the error body parsed here for its error_code, where one
                // specific code picks the credentials message and every other code gets the
                // generic one.
                int errorcode = PostUtils.checkError(error, MPCategoryViewer.this, popupDialog);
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


        // Double-brace initialisation builds an anonymous HashMap subclass; putAll then adds the
        // token fields, which would replace a "parent" key if the token map also carried one.
        HashMap<String, String> params = new HashMap<String, String>() {{
            put("parent", parent);
        }};
        params.putAll(Core.settingsController.userController.getPostToken(context));
        postAsync.execute(new PostParameters(
                Core.settingsController.serverPreferences.getUrl("backend/view/packageStore/", "getHome.php"),
                params,
                context));

        if (loadinBar != null) loadinBar.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the controller's category list from the JSON array and then renders it; a null
     * array does nothing, so the previous list stays.
     */
    private void createListV2(JSONArray array, Context context) {

        if (array != null) {

            // Cleared first so a fresh download replaces the cached categories instead of
            // appending to them.
            getListController().getHomeCategories().clear();

            for (int i = 0; i < array.length(); i++) {
                JSONObject category = Json.getObjectFromArray(array, i);

                // Each category gets its id, a two-language name built from en_name and pt_name,
                // its parent id and the openable flag, all read as strings from the JSON.
                StoreHomeCategory storeHomeCategory = new StoreHomeCategory(
                        Json.getValueFromObject(category, "id"),

                        new MLString(
                                Json.getValueFromObject(category, "en_name"),
                                Json.getValueFromObject(category, "pt_name")
                        ),

                        Json.getValueFromObject(category, "parent"),
                        Json.getValueFromObject(category, "openable")
                );

                JSONArray packages = Json.getArray(category, "packages");
                // A category without a packages array is still added, just with an empty package
                // list.
                if (packages != null) {

                    for (int j = 0; j < packages.length(); j++) {
                        JSONObject p = Json.getObjectFromArray(packages, j);

                        // Prices arrive as strings and are converted with Mathf.stringToInt; the
                        // usage-access price uses the overload that takes -1 as an extra argument.
                        storeHomeCategory.getPackages().add(new StorePackage(
                                Json.getValueFromObject(p, "pack_id"),
                                Json.getValueFromObject(p, "name"),
                                Mathf.stringToInt(Json.getValueFromObject(p, "price_magiccoins")),
                                Mathf.stringToInt(Json.getValueFromObject(p, "price_acessusage_mc"), -1),
                                Json.getValueFromObject(p, "tags"),
                                Json.getValueFromObject(p, "download_quantity"),
                                Json.getValueFromObject(p, "created_at"),
                                Json.getValueFromObject(p, "description"),
                                Json.getValueFromObject(p, "sent_by_user_id"),
                                Json.getValueFromObject(p, "sent_by_username"),
                                Json.getValueFromObject(p, "min_version"),
                                Json.getValueFromObject(p, "promotion"),
                                Json.getValueFromObject(p, "promotion_usageaccess")
                        ));
                    }
                }
                getListController().getHomeCategories().add(storeHomeCategory);
            }
            setListV2(context, getListController().getHomeCategories());
        }
    }

    private void openPackageViewer() {
        Intent intent = new Intent(context, PackageViewer.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Starts a new instance of this activity for the child category, passing its id as PARENT and
     * the breadcrumb as TITTLE, sliding in from the right.
     */
    private void openCategoryViewer(String cid, String tittle) {
        Intent intent = new Intent(context, MPCategoryViewer.class);
        intent.putExtra("PARENT", cid);
        intent.putExtra("TITTLE", tittle);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    //list
    private void createList() {
        // Builds the controller only once; it needs content and context from createView, and each
        // package tap it reports opens PackageViewer.
        if (listController == null)
            listController = new HomeListController(
                    content,
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                    new StoreAdapterListener() {
                        @Override
                        public void selectPackage(String pid) {
                            openPackageViewer();
                        }
                    });
    }

    /**
     * Lazy accessor used by every list operation here, so the controller exists before its
     * category list is read or filled.
     */
    public HomeListController getListController() {
        if (listController == null) createList();
        return listController;
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    /**
     * overridePendingTransition follows finish so the reverse slide, in from the left and out to
     * the right, applies to this activity's close.
     */
    private void exit() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

}
