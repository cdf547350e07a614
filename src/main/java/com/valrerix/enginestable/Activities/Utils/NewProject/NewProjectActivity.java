/*
 * Lists free marketplace packages as project templates in a grid and turns a tapped one into a new
 * local project. Pages come from the package store search endpoint, are parsed into StorePackage
 * objects, stripped of pack ids already shown and appended through the Adapter, which shares the
 * packages list with this activity; scrolling near the end asks for the next page, with the
 * downloading and requested flags keeping to one request at a time. Picking a template asks for a
 * name, creates the project folder, then after a short delay downloads the Java libraries and the
 * pack before switching to the project.
 */
package com.valrerix.enginestable.Activities.Utils.NewProject;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valrerix.enginestable.Activities.Editor.Utils.DownloadListener;
import com.valrerix.enginestable.Activities.Editor.Utils.Utils;
import com.valrerix.enginestable.Activities.Home.Fragments.Projects.ProjectsFragment;
import com.valrerix.enginestable.Activities.Home.Fragments.Projects.Viewers.ProjectsViewer;
import com.valrerix.enginestable.Activities.Home.ProjectFolder;
import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.Objects.StorePackage;
import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.StoreCore;
import com.valrerix.enginestable.Activities.UtilsClasses.SocialActivity;
import com.valrerix.enginestable.Core.Components.Ads.Admob.AdmobAds;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Components.ProjectController.Utils.VersionController2Editor;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.MultiLingualString.MLString;
import com.valrerix.enginestable.Utils.Post.PostAsync;
import com.valrerix.enginestable.Utils.Post.PostUtils;
import com.valrerix.enginestable.Utils.Post.objects.Json;
import com.valrerix.enginestable.Utils.Post.objects.PostInterface;
import com.valrerix.enginestable.Utils.Post.objects.PostParameters;
import com.valrerix.enginestable.Utils.Project.FileUtils;
import com.valrerix.enginestable.Utils.XmlElements.ExpandableHeightGridView;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewProjectActivity extends SocialActivity {
    private ExpandableHeightGridView gridview;
    private List<ProjectTemplate> packages;
    private Adapter myAdapter;
    /**
     * Set when a scroll has started a load or when a page came back empty; while set, scrolling
     * starts no new load.
     */
    private boolean requested;
    private boolean downloading = false;
    /**
     * Sent unchanged as the categories parameter of every search.
     */
    private String searchingCategory = "(51)";

    public NewProjectActivity() {
        super(R.layout.activity_new_project, false, false);
        restartWhenChangeOrientation = false;
        allowExitPopup = false;
    }

    @Override
    public void createView(View view, Bundle savedInstanceState) {
        super.createView(view, savedInstanceState);

        super.setTittle(new MLString("New Project", "Novo Projeto").toString());

        // The grid must be found before createAdapter, which attaches the adapter to it.
        gridview = view.findViewById(R.id.gridView);
        gridview.setFocusable(false);

        createAdapter(context);

        ((TextView) view.findViewById(R.id.tittleMessage)).setText(new MLString("Choose a project from marketplace (all free)", "Escolha um projeto da marketplace (gratuito)").toString());

        // The first page is requested here with fromScroll false, which also shows the progress
        // popup.
        downloadMore(context, false);
    }

    private void createAdapter(Context context) {
        // Builds the adapter at most once, and not before a context exists.
        if (context == null) return;
        if (myAdapter != null) return;

        // Handing over getPackages() makes the adapter's list and packages the same object, which
        // getOffsetValue counts.
        myAdapter = new Adapter(context, R.layout.project_template, getPackages(), new AdapterToFragment() {
            @Override
            public void open(final ProjectTemplate template) {
                NewMarketplaceProjectDialog(template.packID);
            }
        });
        gridview.setAdapter(myAdapter);
        gridview.setExpanded(true);

        gridview.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean finishLoading = false;

                // Worked example: 20 items, first visible 15 and 4 visible give lastItem 19,
                // leaving 1 unseen, which is at most 2, so the next page is requested.
                final int lastItem = firstVisibleItem + visibleItemCount;
                // With no items yet the check is skipped, so an empty grid never starts a load
                // from scrolling.
                if (totalItemCount > 0) {
                    if (totalItemCount - lastItem <= 2) {
                        finishLoading = true;
                    }
                }

                // requested is set before the call so further scroll events during this load do
                // nothing.
                if (finishLoading && !requested && !downloading) {
                    requested = true;
                    downloadMore(context, true);
                }
            }
        });
    }

    /**
     * Created lazily so createAdapter and getOffsetValue see the same list whichever runs first.
     */
    public List<ProjectTemplate> getPackages() {
        if (packages == null) {
            packages = new LinkedList<>();
        }
        return packages;
    }

    private void downloadMore(final Context context, final boolean fromScroll) {
        // Only one request runs at a time. downloading is cleared by addPosts or on a failed request.
        if (downloading) return;

        downloading = true;

        PostAsync async = new PostAsync(new PostInterface() {
            @Override
            public void processFinish(String result) {

                // The response is read as an object whose packages array holds one entry per
                // package; createList also closes the progress popup.
                JSONObject object = Json.stringToObject(result);
                JSONArray packages = Json.getArray(object, "packages");

                List<StorePackage> StorePackages = createList(packages, context);

                // This size is of the raw page, counted before addPosts removes duplicates.
                if (StorePackages.size() > 0) {
                    addPosts(StorePackages);
                } else {
                    //There is no more packages
                    requested = true;
                    // Only requested is set here; downloading stays true, so neither scrolling nor
                    // downloadMore fetches again.
                    Toast.makeText(context, "No more projects found", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void processError(String result) {

                // Clearing both flags lets the next scroll near the end retry the same offset.
                downloading = false;
                requested = false;

                int error = PostUtils.checkError(result, context, popupDialog);

                // Unless checkError returns 1, the message depends on error_code: 0x0005 shows
                // invalid credentials, anything else a generic server error; nothing is shown
                // without popupDialog.
                if (error != 1) {
                    //postUnknownError
                    JSONObject obj = Json.stringToObject(result);
                    String error_code = Json.getValueFromObject(obj, "error_code");

                    if (popupDialog != null) {
                        if (error_code.equals("0x0005")) {
                            popupDialog.showError("Ops!", "Invalid credentials", "Got it");
                        } else {
                            popupDialog.showError("Sorry", "Our server returned unknown error", "Got it");
                        }
                    }
                }
            }
        });
        // offset is read from the list size at the moment of the request; text and publisher are
        // sent empty.
        HashMap<String, String> params = new HashMap<String, String>() {{
            put("offset", "" + getOffsetValue());
            put("text", "");
            put("categories", searchingCategory);
            put("publisher", "");
            put("sortby", "publishdateinverse");
        }};

        // The token entries are merged last, so they would replace any of the keys above that they
        // share.
        params.putAll(Core.settingsController.userController.getPostToken(context));

        async.execute(new PostParameters(Core.settingsController.serverPreferences.getUrl("backend/view/packageStore/", "search.php"), params, context));

        // The progress popup is only for the first load; scroll loads run without it. It is shown
        // after execute, and createList dismisses it when a response arrives.
        if (!fromScroll && popupDialog != null) {
            popupDialog.showProgress("Going on!", "Loading package list");
        }
    }


    /**
     * Builds one StorePackage per array entry, in array order; a null array gives an empty list.
     */
    private List<StorePackage> createList(JSONArray packages, Context context) {
        List<StorePackage> packagesReturn = new LinkedList<>();

        if (packages != null) {
            for (int i = 0; i < packages.length(); i++) {
                JSONObject package1 = Json.getObjectFromArray(packages, i);
                packagesReturn.add(new StorePackage(
                        Json.getValueFromObject(package1, "pack_id"),
                        new MLString(Json.getValueFromObject(package1, "name"), Json.getValueFromObject(package1, "name_pt")).toString(),
                        Mathf.stringToInt(Json.getValueFromObject(package1, "price_magiccoins")),
                        Mathf.stringToInt(Json.getValueFromObject(package1, "price_acessusage_mc"), -1, true),
                        Json.getValueFromObject(package1, "tags"),
                        Json.getValueFromObject(package1, "download_quantity"),
                        Json.getValueFromObject(package1, "created_at"),
                        new MLString(Json.getValueFromObject(package1, "description"), Json.getValueFromObject(package1, "description_pt")).toString(),
                        Json.getValueFromObject(package1, "sent_by_user_id"),
                        Json.getValueFromObject(package1, "sent_by_username"),
                        Json.getValueFromObject(package1, "min_version"),
                        Json.getValueFromObject(package1, "promotion"),
                        Json.getValueFromObject(package1, "promotion_usageaccess")
                ));
            }
        }

        // Every successful response closes the progress popup here, even when the page is empty.
        if (popupDialog != null) {
            popupDialog.dimiss();
        }

        return packagesReturn;
    }

    private void addPosts(List<StorePackage> packages) {
        List<StorePackage> listAddable = new LinkedList<>();

        boolean ok;

        Adapter myAdapter = this.myAdapter;
        // With no adapter or an empty adapter list, the whole page is taken without filtering.
        if (myAdapter == null || myAdapter.getItens().size() <= 0) {
            listAddable.addAll(packages);
        } else {
            for (StorePackage package1 : packages) {
                if (package1 == null) {
                    continue;
                }

                ok = false;

                for (ProjectTemplate projectTemplate : this.myAdapter.getItens()) {

                    // Every existing template is compared for each new package, so the cost grows
                    // with loaded count times page size.
                    if (projectTemplate != null && package1.getId().equals(projectTemplate.getPackID())) {
                        ok = true;
                    }
                }

                if (!ok) {
                    listAddable.add(package1);
                }

            }
        }


        Adapter adapter = getMyAdapter();
        if (adapter != null) {
            List<ProjectTemplate> templates = new LinkedList<>();
            for(StorePackage package1:listAddable){
                // Only the name and pack id are carried into the grid.
                templates.add(new ProjectTemplate(package1.getName(), package1.getId()));
            }
            adapter.addPosts(templates);
        }

        // Flags are cleared only for raw pages of two or more packages; a single-package page
        // leaves downloading and requested set, so loading stops there.
        if (packages.size() > 1) {
            downloading = false;
            requested = false;
        }
    }

    public Adapter getMyAdapter() {
        // Returns null when no adapter exists yet and context is null, since createAdapter then
        // builds nothing.
        if (myAdapter == null) {
            createAdapter(context);
        }
        return myAdapter;
    }

    /**
     * The loaded template count minus one, passed through Mathf.clampMin with 0; with 12 templates
     * the request asks for offset 11. If the server sends an already shown package again, addPosts
     * drops it by pack id.
     */
    public int getOffsetValue() {
        return Mathf.clampMin(0, getPackages().size() - 1);
    }

    private void NewMarketplaceProjectDialog(String packID) {
        // Without a context no dialog is shown and the tap is ignored.
        if (context == null) {
            System.out.println("Trying to show new project dialog with a null context");
            return;
        } else {
            final EditText editText = new EditText(context);
            editText.setSingleLine();
            // Names are capped at 64 characters as typed.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});

            final SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
            dialog.setTitleText(getResources().getString(R.string.activity_projectbrowser_nameyourcreation))
                    .setConfirmText(getResources().getString(R.string.activity_editor_domagic))
                    .setCustomView(editText)
                    .show();

            dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(final SweetAlertDialog sweetAlertDialog) {

                    String projectName = editText.getText().toString();

                    // Checks run in order: empty name, existing folder, the reserved name Files,
                    // then folder creation; each failure turns the dialog into an error with its
                    // own title and stops there.
                    if (projectName.equals("")) {
                        dialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                        dialog.setTitle(context.getResources().getString(R.string.activity_projectbrowser_nameempty));

                    } else {
                        // The later checks and the folder use the cleaned name, not the typed
                        // text.
                        projectName = StringUtils.projectFileRemoveSpecial(projectName);
                        File file = new File(Core.settingsController.editor.getProjectsDirectory(context) + "/" + projectName);
                        if (file.exists()) {
                            dialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                            dialog.setTitle(context.getResources().getString(R.string.activity_projectbrowser_nameexists));
                        } else {
                            // Compared after the existence check, so an existing Files folder
                            // reports the name-exists message instead.
                            if (projectName.equals("Files")) {
                                dialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                                dialog.setTitle("Files is a reserved name, please try another");
                            } else {

                                // mkdirs returns false if the folder could not be made, which is
                                // shown as a permission error.
                                boolean created = file.mkdirs();
                                if (created) {
                                    // The name field is hidden because the dialog is about to
                                    // become a progress dialog.
                                    editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                                    editText.setVisibility(View.GONE);
                                    createMarketplaceProject(projectName, dialog, packID);
                                } else {
                                    dialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                                    dialog.setTitle(context.getResources().getString(R.string.activity_projectbrowser_permissionerror));
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    private void createMarketplaceProject(final String projectName, final SweetAlertDialog dialog, String packID) {
        // A failed refresh of the projects list is printed and does not stop project creation.
        // A refresh rescans the projects folder, which already holds the new one.
        boolean refreshed = false;
        try {
            ProjectsFragment.projectsFragmentListener.refreshList();
            refreshed = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set before the version controller's load call, which is given an exitZeroEditor callback
        // that does nothing.
        ProjectController.setLoadedProjectName(projectName);

        ProjectController.getVersionController().load(context, new VersionController2Editor() {
            @Override
            public void exitZeroEditor() {

            }
        });

        dialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitle(getResources().getString(R.string.activity_projectbrowser_callingwitch));
        dialog.setContentText("");
        dialog.setCustomView(null);
        TextView textView = new TextView(context);
        textView.setText(getResources().getString(R.string.activity_projectbrowser_dontpanic));
        textView.setGravity(Gravity.CENTER);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        dialog.setCustomView(textView);

        // The progress dialog cannot be cancelled, so it closes only through the download
        // callbacks.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // When the refresh threw, the new folder is added to ProjectsViewer.projects by hand, with
        // its measured size.
        if (!refreshed && ProjectsViewer.projects != null) {

            File filesDir = new File(Core.settingsController.editor.getProjectsDirectory(context));
            File file = new File(filesDir, projectName);

            long fileLong = FileUtils.dirSize(file);
            ProjectsViewer.projects.add(new ProjectFolder(projectName, 0, fileLong, file, null));
        }


        // Work starts 500 ms after the dialog turns to progress: an ad is shown, then the Java
        // libraries download (step 1/2 in the title) and, when they finish, the pack (step 2/2).
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        AdmobAds.showNewProjectAd(activity);

                        Log.e("Handler repeat", NewProjectActivity.this.getClass().getName() + " l:583");
                        Utils.requestJavaNoPopupDownload(context, new DownloadListener() {

                            @Override
                            public void onFinish() {
                                Utils.requestPackDownload(context, packID, new DownloadListener() {
                                    @Override
                                    public void onFinish() {

                                        // Dialog updates go through runOnUiThread so they run on
                                        // the UI thread whichever thread reports the download.
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (dialog != null) {
                                                    dialog.dismissWithAnimation();
                                                }
                                            }
                                        });

                                        // Only a full success marks libraries installed and calls
                                        // onStartProject before the editor opens.
                                        Core.jCompiler.librariesInstalled = true;
                                        Core.jCompiler.onStartProject(activity);
                                        openEditor(projectName);
                                    }

                                    @Override
                                    public void onProgress(final int count) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (dialog != null) {
                                                    dialog.setTitle(activity.getResources().getString(R.string.activity_projectbrowser_callingwitch) + " 2/2 " + count + "%");
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError() {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (dialog != null) {
                                                    dialog.dismissWithAnimation();
                                                }
                                            }
                                        });
                                        // A pack download error still opens the editor with the
                                        // new project.
                                        openEditor(projectName);
                                    }
                                });
                            }

                            @Override
                            public void onProgress(final int count) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (dialog != null) {
                                            dialog.setTitle(activity.getResources().getString(R.string.activity_projectbrowser_callingwitch) + " 1/2 " + count + "%");
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onError() {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (dialog != null) {
                                            dialog.dismissWithAnimation();
                                        }
                                    }
                                });
                                // A library download error skips the pack download and opens the
                                // editor directly.
                                openEditor(projectName);
                            }
                        }, false);
                    }
                }, 500);
    }

    public void openEditor(String projectName) {
        // The loaded name is cleared and the activity exited before StoreCore's file list is
        // emptied and Core switches to the new project.
        ProjectController.setLoadedProjectName("");
        exit();
        StoreCore.getFiles().clear();
        Core.swapProject(projectName);
    }
}
