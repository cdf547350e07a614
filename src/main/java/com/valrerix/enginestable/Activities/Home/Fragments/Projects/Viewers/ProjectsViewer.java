/*
 * Fills the grid from the static projects cache and scans the projects directory through
 * Core.projectController only while the cache is null; it then expands the grid and dismisses the
 * popup dialog. init runs the base init and then setList. The adapter is built on the cache list
 * itself, so adding or removing a project through it changes the cache as well. deleteList clears
 * the cache so that the next setList scans again. Each row opens the editor through the listener,
 * and its menu can also delete the project folder and drop it from the grid.
 */
package com.valrerix.enginestable.Activities.Home.Fragments.Projects.Viewers;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.valrerix.enginestable.Activities.Home.Fragments.Projects.ProjectAdapterUtils;
import com.valrerix.enginestable.Activities.Home.ProjectFolder;
import com.valrerix.enginestable.Activities.UtilsClasses.PopupDialog.PopupDialog;
import com.valrerix.enginestable.Core.Components.ProjectController.Extends.Deletion.Deletion;
import com.valrerix.enginestable.Core.Components.ProjectController.Extends.Deletion.Listener;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.ImageUtils;
import com.valrerix.enginestable.Utils.XmlElements.ExpandableHeightGridView;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * The Projects tab: a grid of the projects in the projects directory. Tapping a project opens the
 * editor on it; its menu opens or deletes it.
 */
public class ProjectsViewer extends GridViewer {

    /**
     * Static cache shared by all project viewers. Null means the projects directory is rescanned on
     * the next setList; the fragment sets it to null on refresh and NewProjectActivity adds to it.
     */
    public static List<ProjectFolder> projects = null;

    /**
     * Created only by setProjectList and cleared by destroy, so addItem needs setList to have run
     * since the last destroy.
     */
    private ProjectsAdapter myAdapter;

    public ProjectsViewer(Context context, Activity activity, ExpandableHeightGridView gridView, PopupDialog popupDialog, ViewerListener listener) {
        super(context, activity, gridView, popupDialog, listener);
    }

    private void setProjectList() {
        if (projects == null) {
            // Copied into a LinkedList owned here, because the adapter's add and remove change the
            // list it wraps.
            projects = new LinkedList<>(Core.projectController.getHomeProjects(context));
        }

        // A new adapter on every call, wrapping the same static list, so projects added since the
        // last scan stay visible without a rescan.
        myAdapter = new ProjectsAdapter(context, projects);
        gridView.setAdapter(myAdapter);

        gridView.setExpanded(true);
        popupDialog.dimiss();
    }

    @Override
    public void setList(boolean show) {
        // show is ignored: the list is rebuilt from the cache whenever this is called.
        setProjectList();
    }

    @Override
    public void init(boolean show) {
        super.init(show);
        setList(show);
    }

    @Override
    public void deleteList() {
        super.deleteList();
        // Cleared after the base cleanup, so the next setList reads the projects directory again.
        projects = null;
    }

    @Override
    public void addItem(Object item) {
        super.addItem(item);
        // ArrayAdapter adds to the list it wraps, so the project also lands in the static cache.
        myAdapter.add((ProjectFolder) item);
    }

    @Override
    public void destroy() {
        myAdapter = null;
        super.destroy();
    }

    /**
     * One project_single_v2 row per project: name, icon (the app icon when the project has one),
     * last change date and size.
     */
    private class ProjectsAdapter extends ArrayAdapter<ProjectFolder> {

        ProjectsAdapter(Context context, List<ProjectFolder> list) {
            super(context, R.layout.project_single_v2, list);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Recycled rows are reused, so every view and both click listeners are set again on
            // each bind, replacing those of the project shown there before.
            View row = view != null ? view : LayoutInflater.from(getContext()).inflate(R.layout.project_single_v2, parent, false);
            final ProjectFolder project = getItem(position);
            // A null item leaves the row as it was, still showing its previous content.
            if (project == null) return row;

            TextView name = row.findViewById(R.id.tittle);
            ImageView thumb = row.findViewById(R.id.thumb);
            TextView date = row.findViewById(R.id.datet);
            TextView desc = row.findViewById(R.id.desc);
            final View menu = row.findViewById(R.id.menu);

            name.setText(project.tittle);
            // The date comes from the folder's last modification time, in the default locale's
            // date format.
            date.setText(DateFormat.getDateInstance().format(new Date(project.file.lastModified())));
            // project.size is in bytes; StringUtils turns it into a readable size.
            desc.setText(StringUtils.formatBytesSize(getContext(), project.size));

            // The icon path is derived from the project title, so renaming a project without
            // moving its icon falls back to the cube drawable.
            File icon = new File(ProjectAdapterUtils.getAppIconLocation(project.tittle, getContext()));
            if (icon.exists()) {
                ImageUtils.setFromFile(thumb, icon.getAbsolutePath(), getContext());
            } else {
                ImageUtils.setFromResources(thumb, R.drawable.cube_v2, getContext());
            }

            row.findViewById(R.id.toucharea).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.openEditor(project.tittle);
                }
            });
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMenu(menu, project);
                }
            });
            return row;
        }

        /**
         * Items are matched by their titles, as in the backups menu.
         */
        private void showMenu(View anchor, final ProjectFolder project) {
            PopupMenu popup = new PopupMenu(getContext(), anchor);
            popup.getMenu().add("Open");
            popup.getMenu().add("Delete");
            popup.setOnMenuItemClickListener(item -> {
                // Items are matched by their titles, so the strings added above and the checks
                // here must change together.
                if (item.getTitle().equals("Open")) {
                    if (listener != null) listener.openEditor(project.tittle);
                } else if (item.getTitle().equals("Delete")) {
                    // Deletion asks the user first; only onSucess changes the list, and a cancel
                    // or an error leaves the row in place.
                    Deletion.askDeleteFile(getContext(), project.file.getAbsolutePath(), new Listener() {
                        @Override
                        public void onFileDeleted() {}

                        @Override
                        public void onSucess() {
                            // Removing through the adapter also removes the project from the
                            // static cache it wraps.
                            remove(project);
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onError() {}
                    });
                }
                // Every item counts as handled, including any whose title matches neither check.
                return true;
            });
            popup.show();
        }
    }
}
