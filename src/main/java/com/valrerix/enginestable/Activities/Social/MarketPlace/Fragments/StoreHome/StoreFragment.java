/*
 * Runs the marketplace home page: when the page becomes visible it posts a request for the root
 * categories ("-1") with the user's token, parses the "categories" JSON into StoreHomeCategory
 * objects with nested StorePackage lists, and hands them to a HomeListController that draws them
 * into the content layout. Tapping a category stores it in StoreCore.selectedCategory and opens
 * MPCategoryViewer. Tapping a package opens PackageViewer. A scroll listener opens and closes
 * Main's top bar while the marketplace page is current. The controller is created lazily through
 * getListController and released in onDestroyView, so a recreated view gets a controller bound to
 * its new content layout.
 */
package com.valrerix.enginestable.Activities.Social.MarketPlace.Fragments.StoreHome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Activities.Social.MarketPlace.Activities.MPCategoryViewer;
import com.valrerix.enginestable.Activities.Social.MarketPlace.Activities.PackageViewer;
import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.Objects.StoreHomeCategory;
import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.Objects.StorePackage;
import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.StoreAdapterListener;
import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.StoreCore;
import com.valrerix.enginestable.Activities.UtilsClasses.PopupDialog.Listener;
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

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreFragment extends Fragment {

    /**
     * Taken from getContext() in createView and set to null in onDestroyView, so code running
     * after the view is destroyed sees null here.
     */
    private Context context;
    private LayoutInflater layoutInflater;
    private ScrollView scrollView;
    private LinearLayout content;
    private LinearLayout topbarContent;
    /**
     * Checked for null before each use because it is looked up from the layout and cleared in
     * onDestroyView.
     */
    private ConstraintLayout loadinBar;

    /**
     * Never read directly outside createList and onDestroyView; use getListController so it is
     * built on demand.
     */
    private HomeListController listController;
    private SearchControl searchControl;

    /**
     * Shared with SearchControl, used to show request errors, and dismissed once a list has been
     * shown.
     */
    public PopupDialog popupDialog;

    /**
     * Set by setUserVisibleHint; while false, setListV2 draws nothing, so a response that arrives
     * after the page is hidden is not rendered.
     */
    private boolean visible;

    private boolean LogStateWhenResquested;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the Fragment attaches the returned view itself.
        View v = inflater.inflate(R.layout.mp_fragment_store, container, false);
        createView(v);
        return v;
    }

    /**
     * Binds the views, hides the loading bar until a request starts, installs the scroll listener,
     * then builds the dialog before SearchControl because the control needs it.
     */
    private void createView(View view) {
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        content = (LinearLayout) view.findViewById(R.id.content);
        topbarContent = view.findViewById(R.id.topbarcontent);
        loadinBar = (ConstraintLayout) view.findViewById(R.id.loadingbar);
        if (loadinBar != null) {
            loadinBar.setVisibility(View.GONE);
        }
        context = getContext();
        layoutInflater = getLayoutInflater();

        // Hides the top bar when scrolling down and shows it again when scrolling up or at the top
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            // Scroll offset from the previous callback, used to tell scrolling down from scrolling
            // up.
            float y = 0f;

            @Override
            public void onScrollChanged() {
                try {
                    // Only reacts while Main reports the marketplace page, so scrolling here
                    // leaves the top bar alone on other pages.
                    if (Main.pageToMainListener.getCurrentPage() == Main.CurrentPage.Marketplace) {
                        if (scrollView.getScrollY() == 0) {
                            Main.pageToMainListener.openCloseTopbar(true);
                        } else if (scrollView.getScrollY() > y + (Mathf.min(Screen.getHeight(), Screen.getWidth()) * 0.05f)) {
                            Main.pageToMainListener.openCloseTopbar(false);
                            if (searchControl != null) {
                                // Hiding the bar also takes focus away from the search box inside
                                // it.
                                searchControl.lostFocus();
                            }
                        } else if (scrollView.getScrollY() < y - (Mathf.min(Screen.getHeight(), Screen.getWidth()) * 0.1f)) {
                            Main.pageToMainListener.openCloseTopbar(true);
                        }

                        y = scrollView.getScrollY();
                    }
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
            }
        });

        // The dialog's OK and cancel take no extra action on this page.
        popupDialog = new PopupDialog(getContext(), new Listener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onOk() {

            }
        });

        searchControl = new SearchControl(context, topbarContent, popupDialog);


    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visible = isVisibleToUser;
        if (isVisibleToUser) {
            downloadListV2(context, "-1");
            if (StoreCore.userTopBar != null) {
                try {
                    // A failure while updating the top bar is ignored so that the download still
                    // proceeds.
                    StoreCore.userTopBar.update();
                } catch (Exception e) {

                }
            }
        } else {
            setListV2(context, new LinkedList<StoreHomeCategory>());
        }
    }

    /**
     * The category callback records the tapped category in StoreCore before opening its viewer,
     * and it passes the title as a plain string. After drawing, the loading bar is hidden and any
     * open dialog is dismissed.
     */
    private void setListV2(Context context, List<StoreHomeCategory> list) {
        if (visible) {
            getListController().setList(context, getActivity(), list, new HomeListListener() {
                @Override
                public void openCategory(StoreHomeCategory category) {
                    StoreCore.selectedCategory = category;
                    openCategoryViewer(category.getId(), category.getTittle().toString());
                }
            });
            if (loadinBar != null) {
                loadinBar.setVisibility(View.GONE);
            }
            if (popupDialog != null) {
                popupDialog.dimiss();
            }
        }
    }

    private void downloadListV2(Context context, String parent) {
        // Login state is recorded at the moment of the request.
        LogStateWhenResquested = Core.settingsController.userController.isLogged();

        PostAsync postAsync = new PostAsync(new PostInterface() {
            @Override
            public void processFinish(String output) {
                // The response must be an object with a "categories" array. A missing array makes
                // createListV2 do nothing, so the old list and the visible loading bar stay as
                // they were.
                JSONObject homeMap = Json.stringToObject(output);
                final JSONArray categoriesArray = Json.getArray(homeMap, "categories");
                createListV2(categoriesArray, context);
            }

            @Override
            public void processError(String output) {
                if (loadinBar != null) {
                    loadinBar.setVisibility(View.GONE);
                }

                // When checkError returns 1, no further dialog is shown here.
                if (PostUtils.checkError(output, getContext(), popupDialog) == 1) {
                    return;
                }
                JSONObject json = Json.stringToObject(output);

                String errorCode = Json.getValueFromObject(json, "error_code");
                if (popupDialog != null) {
                    // Error code "0x0005" gets the invalid-credentials message, and any other code
                    // gets the generic server message.
                    if (errorCode.equals("0x0005")) {
                        popupDialog.showError("Ops!", "Invalid credentials", "Got it");
                    } else {
                        popupDialog.showError("Sorry", "Our server returned unknown error", "Got it");
                    }
                }

            }
        });


        // The anonymous HashMap subclass fills "parent" in its initializer. The token entries are
        // merged afterwards with putAll, so a token key with the same name would overwrite it.
        HashMap<String, String> parameters = new HashMap<String, String>() {
            {
                put("parent", parent);
            }
        };


        parameters.putAll(Core.settingsController.userController.getPostToken(context));
        PostParameters pp = new PostParameters(Core.settingsController.serverPreferences.getUrl("backend/view/packageStore/", "getHome.php"), parameters, context);
        // The request runs asynchronously, and its result arrives in processFinish or
        // processError.
        postAsync.execute(pp);

        // Shown after dispatch. It is hidden again by setListV2 on success or at the start of
        // processError.
        if (loadinBar != null) {
            loadinBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the controller's category list in place. Each category takes its id,
     * English/Portuguese name, parent and openable flag, plus the packages under it, and the same
     * list object is then drawn.
     */
    private void createListV2(JSONArray data, Context context) {
        if (data != null) {
            getListController().getHomeCategories().clear();

            for (int i = 0; i < data.length(); i++) {
                JSONObject object = Json.getObjectFromArray(data, i);
                StoreHomeCategory homeCategory = new StoreHomeCategory(
                        Json.getValueFromObject(object, "id"),
                        new MLString(Json.getValueFromObject(object, "en_name"), Json.getValueFromObject(object, "pt_name")),
                        Json.getValueFromObject(object, "parent"),
                        Json.getValueFromObject(object, "openable")
                );

                // A category without a "packages" array keeps an empty package list.
                final JSONArray packagesArray = Json.getArray(object, "packages");
                if (packagesArray != null) {
                    for (int p = 0; p < packagesArray.length(); p++) {
                        JSONObject packageObject = Json.getObjectFromArray(packagesArray, p);
                        homeCategory.getPackages().add(new StorePackage(
                                Json.getValueFromObject(packageObject, "pack_id"),
                                new MLString(Json.getValueFromObject(packageObject, "name"), Json.getValueFromObject(packageObject, "name_pt")).toString(),
                                Mathf.stringToInt(Json.getValueFromObject(packageObject, "price_magiccoins")),
                                Mathf.stringToInt(Json.getValueFromObject(packageObject, "price_acessusage_mc"), -1),
                                Json.getValueFromObject(packageObject, "tags"),
                                Json.getValueFromObject(packageObject, "download_quantity"),
                                Json.getValueFromObject(packageObject, "created_at"),
                                new MLString(Json.getValueFromObject(packageObject, "description"), Json.getValueFromObject(packageObject, "description_pt")).toString(),
                                Json.getValueFromObject(packageObject, "sent_by_user_id"),
                                Json.getValueFromObject(packageObject, "sent_by_username"),
                                Json.getValueFromObject(packageObject, "min_version"),
                                Json.getValueFromObject(packageObject, "promotion"),
                                Json.getValueFromObject(packageObject, "promotion_usageaccess")
                        ));
                    }

                }

                // Added only after its packages are filled, so the list never holds a half-built
                // category.
                getListController().getHomeCategories().add(homeCategory);
            }


            // The controller's own list is passed back to it for drawing.
            setListV2(context, getListController().getHomeCategories());


        }
    }


    private void openPackageViewer() {

        startActivity(new Intent(getContext(), PackageViewer.class));
        // Must follow startActivity so that the slide animation applies to that launch.
        requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openCategoryViewer(String id, String name) {
        Intent intent = new Intent(getContext(), MPCategoryViewer.class);
        // The category viewer receives the category id as PARENT and its display title as TITTLE.
        intent.putExtra("PARENT", id);
        intent.putExtra("TITTLE", name);
        startActivity(intent);
        requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    /**
     * Needs createView to have run first, since the controller is bound to content and
     * layoutInflater. Package taps from the list are sent to openPackageViewer.
     */
    private void createList() {

        if (listController == null) {
            listController = new HomeListController(content, layoutInflater, new StoreAdapterListener() {
                @Override
                public void selectPackage(String pid) {
                    openPackageViewer();
                }
            });
        }
    }

    public HomeListController getListController() {
        if (listController == null) {
            createList();
        }
        return listController;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (listController != null) {
            listController.destroy();
        }
        listController = null;

        if (popupDialog != null) {
            popupDialog.destroy();
        }
        popupDialog = null;

        context = null;
        loadinBar = null;
    }
}
