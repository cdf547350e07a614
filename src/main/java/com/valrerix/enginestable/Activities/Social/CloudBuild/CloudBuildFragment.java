/*
 * Shows the signed-in user's cloud builds in a grid and opens one in BuildViewer when it is
 * tapped. When the page becomes visible, or on a pull to refresh, downloadList posts the session
 * token to the build-list endpoint. createList parses the reply's "builds" array into the shared
 * static PackageBuilder.builds, and setList then either shows the empty view or binds that list to
 * a BuildAdapter. The layout is picked by sign-in state when the view is created, and the
 * signed-out layout has no grid, so the view fields are null-checked and set back to null in
 * onDestroyView. The loading bar appears when a request starts and is hidden on each reply path.
 */
package com.valrerix.enginestable.Activities.Social.CloudBuild;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.StoreAdapterListener;
import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.StoreCore;
import com.valrerix.enginestable.Activities.UtilsClasses.PopupDialog.Listener;
import com.valrerix.enginestable.Activities.UtilsClasses.PopupDialog.PopupDialog;
import com.valrerix.enginestable.Core.Components.PackageBuilder.MarketPlace.MPBuild;
import com.valrerix.enginestable.Core.Components.PackageBuilder.PackageBuilder;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.Post.PostAsync;
import com.valrerix.enginestable.Utils.Post.PostUtils;
import com.valrerix.enginestable.Utils.Post.objects.Json;
import com.valrerix.enginestable.Utils.Post.objects.PostInterface;
import com.valrerix.enginestable.Utils.Post.objects.PostParameters;
import com.valrerix.enginestable.Utils.Task.Task;
import com.valrerix.enginestable.Utils.XmlElements.ExpandableHeightGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudBuildFragment extends Fragment {

    private int myLastVisiblePos = 0;
    /**
     * Null while the signed-out layout is shown or after onDestroyView. setUserVisibleHint uses
     * that null to tell that the view must be rebuilt after sign-in, and setList and updateList
     * skip binding without it.
     */
    public ExpandableHeightGridView simpleList;
    /**
     * This and the empty view may be missing in the signed-out layout, so each use is guarded.
     */
    private ConstraintLayout loadinBar;
    private ConstraintLayout empty;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dv;

        // Sign-in state picks the layout once per view, and only the signed-in layout gets its
        // grid, loading bar and refresh wired up by createView.
        if (Core.settingsController.userController.isLogged()) {
            dv = inflater.inflate(R.layout.mp_fragment_cloudbuild, container, false);
            createView(dv);
        } else {
            dv = inflater.inflate(R.layout.mp_fragment_cloudbuild_notlogged, container, false);
        }
        return dv;
    }

    private BuildAdapter myAdapter;
    public PopupDialog popupDialog;

    /**
     * Destroys any earlier dialog before making a new one, so a rebuilt view does not leave the
     * old dialog alive.
     */
    private void createPopupDialog() {
        if (popupDialog != null) {
            popupDialog.destroy();
        }

        popupDialog = new PopupDialog(getContext(), new Listener() {
            @Override
            public void onOk() {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Set in createView and passed to downloadList by setUserVisibleHint; it stays null if the
     * signed-out layout was inflated.
     */
    private Context context;

    /**
     * Looks up the views and hides the loading bar and empty view until a download answers. It
     * stops before the dialog and refresh wiring when the grid is missing.
     */
    private void createView(View dv) {
        context = getContext();
        loadinBar = dv.findViewById(R.id.loadingbar);
        if (loadinBar != null) {
            loadinBar.setVisibility(View.GONE);
        }

        simpleList = (ExpandableHeightGridView) dv.findViewById(R.id.gridView);

        empty = (ConstraintLayout) dv.findViewById(R.id.missingbuilds);
        if (empty != null) {
            empty.setVisibility(View.GONE);
        }
        if (simpleList == null) {
            return;
        }

        createPopupDialog();

        // The refresh layout is used without a null check, so the signed-in layout must contain
        // it.
        SwipeRefreshLayout pullToRefresh = dv.findViewById(R.id.pullToRefresh);
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                final Context context = getActivity();

                // Glide requires clearDiskCache to run off the main thread, which is why the call
                // sits in the Task's background callback.
                new Task(new com.valrerix.enginestable.Utils.Task.Listener() {
                    @Override
                    public void onBackground(com.valrerix.enginestable.Utils.Task.Listener listener) {
                        Glide.get(context).clearDiskCache();
                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onProgressChange() {

                    }
                });

                if (Core.settingsController.userController.isLogged()) {
                    downloadList(context);
                }
                // The pull spinner stops at once because downloadList is asynchronous; from here
                // the loading bar shows progress.
                pullToRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Runs when the pager shows or hides this page. On show it empties the adapter, rebuilds the
     * view if it was made while signed out, and downloads again. On hide it clears the grid so old
     * builds are not seen when the page returns.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {

            if (myAdapter != null) {
                myAdapter.deletList();
            }

            if (Core.settingsController.userController.isLogged()) {
                // The page was made signed out: its view is made again, now with the list.
                if (simpleList == null && getView() != null) {
                    // Detach then attach recreates the view through onCreateView, which now
                    // inflates the signed-in layout and calls createView. That sets simpleList and
                    // context before the download below.
                    getParentFragmentManager().beginTransaction().detach(this).commitNowAllowingStateLoss();
                    getParentFragmentManager().beginTransaction().attach(this).commitNowAllowingStateLoss();
                }
                downloadList(context);
            }

            // Atualiza o dados do menu principal
            if (StoreCore.userTopBar != null) {
                try {
                    StoreCore.userTopBar.update();
                } catch (Exception ignored) {
                }
            }
        } else {

            if (myAdapter != null) {
                myAdapter.deletList();
            }
            // updateList(null) takes its empty branch and gives the adapter a new empty list.
            updateList(null);
        }
    }

    /**
     * Reads the shared PackageBuilder.builds. A missing grid, or a null or empty list, shows the
     * empty view and returns without touching the dialog. Otherwise the first call builds the
     * adapter on that very list, and later calls pass the same list through updateList.
     */
    private void setList(Context context) {
        if (simpleList == null || PackageBuilder.builds == null || PackageBuilder.builds.size() == 0) {
            if (empty != null) {
                empty.setVisibility(View.VISIBLE);
            }
            if (loadinBar != null) {
                loadinBar.setVisibility(View.GONE);
            }
            return;
        } else {
            if (empty != null) {
                empty.setVisibility(View.GONE);
            }
        }

        if (context != null) {
            if (myAdapter == null) {
                myAdapter = new BuildAdapter(context, R.layout.mp_single_build, PackageBuilder.builds, new StoreAdapterListener() {
                    @Override
                    public void selectPackage(String id) {
                        selectPack(id);
                    }
                });

                simpleList.setAdapter(myAdapter);
                simpleList.setExpanded(true);
            } else {
                updateList(PackageBuilder.builds);

            }
        }

        if (loadinBar != null) {
            loadinBar.setVisibility(View.GONE);
        }
        popupDialog.dimiss();
    }

    /**
     * A null or empty list, or a missing grid, gives the adapter a new empty ArrayList instead;
     * for example updateList(null) on hide leaves zero items shown.
     */
    private void updateList(List<MPBuild> list) {
        if (simpleList == null || list == null || list.size() == 0) {
            if (myAdapter != null) {
                myAdapter.setList(new ArrayList<MPBuild>());
            }
            return;
        }

        if (myAdapter != null) {
            myAdapter.setList(list);
        }
    }

    /**
     * Marks the build with this id as selected in PackageBuilder before starting BuildViewer, then
     * slides the new screen in from the right.
     */
    private void selectPack(String id) {
        PackageBuilder.selectBuild(id);

        Intent intent = new Intent(getContext(), BuildViewer.class);
        startActivity(intent);
        requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    /**
     * Posts the user's post token to the build-list endpoint. A reply goes to createList with its
     * "builds" array. An error first hides the loading bar and then lets PostUtils.checkError
     * handle it.
     */
    private void downloadList(final Context context) {
        final PostAsync post = new PostAsync(new PostInterface() {
            @Override
            public void processFinish(String output) {
                JSONArray array = Json.getArray(Json.stringToObject(output), "builds");
                createList(array, context);
            }

            @Override
            public void processError(String output) {
                if (loadinBar != null) {
                    loadinBar.setVisibility(View.GONE);
                }

                int errorResult = PostUtils.checkError(output, getContext(), popupDialog);

                // A result of 1 means checkError has dealt with the error, so no second popup is
                // shown.
                if (errorResult == 1) {
                    return;
                }
                JSONObject res = Json.stringToObject(output);
                String error_code;
                error_code = Json.getValueFromObject(res, "error_code");
                if (popupDialog != null) {

                    // Only the error code 0x0005 gets its own message; any other code gets the
                    // generic one.
                    if (error_code.equals("0x0005")) {
                        popupDialog.showError("Ops!", "Invalid credentials", "Got it");
                    } else {
                        popupDialog.showError("Sorry", "Our server returned unknown error", "Got it");
                    }
                }
            }
        });

        // The token entries are the only parameters sent.
        HashMap<String, String> hashMap = new HashMap<String, String>() {{

        }};
        hashMap.putAll(Core.settingsController.userController.getPostToken(context));

        post.execute(new PostParameters(
                Core.settingsController.serverPreferences.getUrl("backend/view/compiller/",
                        "getBuildList.php"),
                hashMap, context));

        // The bar appears after the request is handed to execute, and both reply paths hide it
        // again.
        if (loadinBar != null) {
            loadinBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null array hides the loading bar and leaves the previous builds as they were. Otherwise
     * the shared list is emptied in place rather than replaced, so it stays the same object that
     * setList gave the adapter, and it is then refilled from the reply.
     */
    private void createList(JSONArray array, Context context) {
        if (array == null) {
            if (loadinBar != null) {
                loadinBar.setVisibility(View.GONE);
            }
            return;
        }
        //Construo a lista
        if (PackageBuilder.builds == null) {
            PackageBuilder.builds = new ArrayList<>();
        } else {
            PackageBuilder.builds.clear();
        }

        for (int i = 0; i < array.length(); i++) {
            JSONObject object = Json.getObjectFromArray(array, i);

            // Entries whose error field is "zero" are dropped. A reply of three objects with one
            // such marker yields two builds, and a reply made only of markers ends in the empty
            // view.
            if (!Json.getValueFromObject(object, "error").equals("zero")) {

                // Twelve string fields are read from each object and passed to MPBuild in this
                // order.
                PackageBuilder.builds.add(
                        new MPBuild(
                                Json.getValueFromObject(object, "id"),
                                Json.getValueFromObject(object, "compiller_version"),
                                Json.getValueFromObject(object, "apktoken"),

                                Json.getValueFromObject(object, "packagename"),
                                Json.getValueFromObject(object, "appname"),

                                Json.getValueFromObject(object, "versioncode"),
                                Json.getValueFromObject(object, "versioname"),

                                Json.getValueFromObject(object, "local_project_name"),
                                Json.getValueFromObject(object, "status"),
                                Json.getValueFromObject(object, "requested_at"),
                                Json.getValueFromObject(object, "compilled_at"),
                                Json.getValueFromObject(object, "position")
                        ));
            }
        }
        setList(context);
    }

    /**
     * Sets every view reference back to null so the guards in setList, updateList and
     * setUserVisibleHint treat the page as having no view. destroyDrawingCache sits in a try
     * because simpleList is null for the signed-out layout.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            simpleList.destroyDrawingCache();
        } catch (Exception ignored) {
        }

        simpleList = null;

        if (popupDialog != null) {
            popupDialog.destroy();
        }
        popupDialog = null;

        if (myAdapter != null) {
            myAdapter.destroy();
        }
        myAdapter = null;

        empty = null;
        context = null;
        loadinBar = null;
    }
}
