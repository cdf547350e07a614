/*
 * Hosts the home screen's project grid and uses a tab bar to switch between a projects view and a
 * backups view. Switching tabs, pulling to refresh, or calling the static projectsFragmentListener
 * each build a fresh ProjectsViewer or BackupsViewer over the same grid and popup dialog.
 * Refreshing first clears the static caches ProjectsViewer.projects and BackupsViewer.backups;
 * BackupsViewer rescans its directory when its cache is null. Picking a project goes through
 * openEditor, which asks about saving before swapping if a different project is loaded.
 * onDestroyView releases the grid, dialog, viewer and context references.
 */
package com.valrerix.enginestable.Activities.Home.Fragments.Projects;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.valrerix.enginestable.Activities.Home.Fragments.Projects.Viewers.BackupsViewer;
import com.valrerix.enginestable.Activities.Home.Fragments.Projects.Viewers.GridViewer;
import com.valrerix.enginestable.Activities.Home.Fragments.Projects.Viewers.ProjectsViewer;
import com.valrerix.enginestable.Activities.Home.Fragments.Projects.Viewers.ViewerListener;
import com.valrerix.enginestable.Activities.Home.PWInterface;
import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.StoreCore;
import com.valrerix.enginestable.Activities.Utils.NewProject.NewProjectActivity;
import com.valrerix.enginestable.Activities.UtilsClasses.PopupDialog.Listener;
import com.valrerix.enginestable.Activities.UtilsClasses.PopupDialog.PopupDialog;
import com.valrerix.enginestable.Core.Components.EventListeners.SaveListener;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.MultiLingualString.MLString;
import com.valrerix.enginestable.Utils.XmlElements.ExpandableHeightGridView;

public class ProjectsFragment extends Fragment {

    private Context context;
    private Activity activity;

    public interface ProjectsFragmentListener {

        void refreshList();
    }

    private PWInterface pwInterface;

    /**
     * Static refresh hook assigned in createView. It captures this fragment instance, so it always
     * points at the most recently created view.
     */
    public static ProjectsFragmentListener projectsFragmentListener;
    private View newProject;
    private TabLayout tableLayout;
    /**
     * 0 means the projects tab and 1 means the backups tab. The tab handlers compare against it so
     * that re-choosing the shown tab does not rebuild the list.
     */
    private int selectedTab = 0;

    public ExpandableHeightGridView simpleList;
    public PopupDialog popupDialog;
    private GridViewer viewer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_projects, container, false);

        this.context = getContext();
        this.activity = getActivity();

        createView(view);

        return view;
    }

    /**
     * Runs only when the fragment becomes visible. The list is rebuilt only once onCreateView has
     * stored context and activity, because this hint can arrive before the view exists. Any
     * exception from the store's user bar update is swallowed, and the popup dialog is then
     * dismissed.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            if (context != null && activity != null) {
                setList(isVisibleToUser);
            }

            if (StoreCore.userTopBar != null) {
                try {
                    StoreCore.userTopBar.update();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (popupDialog != null) {
                popupDialog.dimiss();
            }
        }
    }

    private void createView(View view) {
        simpleList = view.findViewById(R.id.gridView);
        simpleList.setFocusable(false);

        newProject = view.findViewById(R.id.newproject);
        newProject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, NewProjectActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        tableLayout = view.findViewById(R.id.tablayout);
        // Resets to the projects tab so the setList call below shows projects whenever the view is
        // recreated.
        selectedTab = 0;

        tableLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs are matched by their visible text, so the labels must be exactly "Projects"
                // and "Backups". A null label leaves tabName empty, which matches neither and
                // leaves the current view as it is.
                String tabName = "";

                if (tab.getText() != null) {
                    tabName = tab.getText().toString();
                }

                if ("Projects".equals(tabName)) {
                    // Switching tabs destroys the old viewer before setList builds the other kind.
                    if (selectedTab != 0) {
                        if (viewer != null) {
                            viewer.destroy();
                        }
                        viewer = null;

                        selectedTab = 0;
                        setList(isVisible());
                    }
                } else if ("Backups".equals(tabName)) {
                    if (selectedTab != 1) {
                        if (viewer != null) {
                            viewer.destroy();
                        }
                        viewer = null;

                        selectedTab = 1;
                        setList(isVisible());
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });

        // A popup with no-op OK and Cancel handlers, shared with every viewer created in setList.
        popupDialog = new PopupDialog(context, new Listener() {
            @Override
            public void onOk() {}

            @Override
            public void onCancel() {}
        });

        // The first build passes show=true whatever isVisible() reports.
        setList(true);

        final SwipeRefreshLayout pullToRefresh = view.findViewById(R.id.pullToRefresh);
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing both static caches keeps the new viewer from reusing the stale lists.
                ProjectsViewer.projects = null;
                BackupsViewer.backups = null;
                setList(isVisible());
                // The spinner is stopped as soon as setList returns. BackupsViewer's directory
                // scan runs synchronously inside that call.
                pullToRefresh.setRefreshing(false);
            }
        });

        projectsFragmentListener = new ProjectsFragmentListener() {
            @Override
            public void refreshList() {
                ProjectsViewer.projects = null;
                BackupsViewer.backups = null;
                setList(isVisible());
            }
        };
    }

    /**
     * Creates a new viewer for selectedTab over the shared grid and popup, passes it a callback
     * that forwards project picks to openEditor, and then calls init(show). The New Project button
     * is visible only on the projects tab. Any selectedTab other than 0 or 1 leaves the viewer and
     * the button untouched.
     */
    private void setList(boolean show) {
        if (selectedTab == 0) {
            viewer = new ProjectsViewer(context, activity, simpleList, popupDialog, new ViewerListener() {
                @Override
                public void openEditor(String projectName) {
                    ProjectsFragment.this.openEditor(projectName);
                }
            });
            viewer.init(show);

            newProject.setVisibility(View.VISIBLE);
        } else if (selectedTab == 1) {
            viewer = new BackupsViewer(context, activity, simpleList, popupDialog, new ViewerListener() {
                @Override
                public void openEditor(String projectName) {
                    ProjectsFragment.this.openEditor(projectName);
                }
            });
            viewer.init(show);

            newProject.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps straight to projectName when no project is loaded, the loaded name is empty, or it
     * equals projectName. Otherwise a warning dialog offers three choices: save then swap, swap
     * without saving, or cancel. Both swap paths clear StoreCore's file list before calling
     * Core.swapProject.
     */
    public void openEditor(final String projectName) {
        if (ProjectController.getLoadedProjectName() != null && !ProjectController.getLoadedProjectName().isEmpty() && !ProjectController.getLoadedProjectName().equals(projectName)) {
            final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
            sweetAlertDialog
                    .setTitleText(new MLString("Swap project?", "Abrir outro projeto").toString())
                    .setContentText(context.getResources().getString(R.string.activity_editor_exiteditor_MESSAGE))
                    .setConfirmText(context.getResources().getString(R.string.activity_editor_exiteditor_save))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog misc) {
                            sweetAlertDialog.dismissWithAnimation();

                            // The swap happens only in onSuccess, after the save completes.
                            // onError leaves the current project loaded.
                            Core.eventListeners.requestSave(activity, new SaveListener() {
                                @Override
                                public void onSuccess(Activity activity) {
                                    StoreCore.getFiles().clear();
                                    Core.swapProject(projectName);
                                }

                                @Override
                                public void onError(Activity activity) {}
                            });
                        }
                    })
                    .setNeutralText(context.getResources().getString(R.string.activity_editor_exiteditor_withoutsave))
                    .setNeutralClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog2) {
                            sweetAlertDialog.dismissWithAnimation();

                            StoreCore.getFiles().clear();
                            Core.swapProject(projectName);
                        }
                    })
                    .setCancelText(context.getResources().getString(R.string.activity_editor_cancel))
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog3) {
                            sweetAlertDialog.dismissWithAnimation();
                        }
                    })
                    .show();
        } else {
            StoreCore.getFiles().clear();
            Core.swapProject(projectName);
        }
    }

    /**
     * Releases the references tied to the view. The two calls inside try blocks are wrapped so
     * that an exception there cannot stop the rest of the cleanup. Destroying the viewer makes it
     * drop its own context, grid and dialog references.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        this.pwInterface = null;

        try {
            this.simpleList.destroyDrawingCache();
        } catch (Exception ignored) {}
        this.simpleList = null;

        try {
            this.popupDialog.destroy();
        } catch (Exception ignored) {}
        this.popupDialog = null;

        if (viewer != null) {
            viewer.destroy();
        }
        viewer = null;

        this.context = null;
        this.activity = null;
    }
}
