/*
 * Backups tab viewer that lists the files in the backups directory, newest first, and binds them
 * to the shared grid through a BackupsAdapter. The scan result is cached in the static backups
 * list and reused until it is set back to null, so building a new viewer alone does not pick up
 * new files. init and setList both lead to setProjectList, which ends by expanding the grid and
 * dismissing the popup dialog.
 */
package com.valrerix.enginestable.Activities.Home.Fragments.Projects.Viewers;

import android.app.Activity;
import android.content.Context;

import com.valrerix.enginestable.Activities.UtilsClasses.PopupDialog.PopupDialog;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.XmlElements.ExpandableHeightGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class BackupsViewer extends GridViewer {

    /**
     * Static cache shared by all instances. Null means the directory is rescanned on the next
     * setProjectList call.
     */
    public static List<Backup> backups = null;

    private BackupsAdapter myAdapter;

    public BackupsViewer(Context context, Activity activity, ExpandableHeightGridView gridView, PopupDialog popupDialog, ViewerListener listener) {
        super(context, activity, gridView, popupDialog, listener);
    }

    private void setProjectList() {
        if (backups == null) {
            backups = new LinkedList<>();

            File file = new File(Core.settingsController.editor.getBackupsDirectory(context));
            if (file.exists()) {
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        backups.add(new Backup(files[i].getName(), files[i]));
                    }
                }
            }

            try {

                // Sorts oldest first by lastModified and then reverses the list so the newest
                // comes first. Returning only the sign of the long difference avoids the overflow
                // that casting it to int could cause.
                Collections.sort(backups, new Comparator<Backup>() {
                    @Override
                    public int compare(final Backup object1, final Backup object2) {
                        long compare = object1.getFile().lastModified() - object2.getFile().lastModified();

                        return compare > 0 ? 1 : compare == 0 ? 0 : -1;
                    }
                });
                Collections.reverse(backups);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        myAdapter = new BackupsAdapter(context, R.layout.project_single_v2, backups);
        gridView.setAdapter(myAdapter);

        gridView.setExpanded(true);
        popupDialog.dimiss();
    }

    private void updateListCustom(List<Backup> backups) {
        if (gridView == null || backups == null || backups.size() == 0) {
            if (myAdapter != null) {
                myAdapter.setList(new ArrayList<Backup>());
            }

            return;
        }
        if (myAdapter != null) {
            myAdapter.setList(backups);
        }

        popupDialog.dimiss();
    }

    @Override
    public void setList(boolean show) {
        setProjectList();
    }

    @Override
    public void init(boolean show) {
        super.init(show);
        setList(show);
    }

    @Override
    public void updateList(List<Object> objects) {
        super.updateList(objects);
    }

    /**
     * The item must be a Backup, or the cast throws. It relies on myAdapter, which setProjectList
     * creates during init.
     */
    @Override
    public void addItem(Object item) {
        super.addItem(item);

        myAdapter.addItem((Backup) item);
    }

    @Override
    public void destroy() {
        if (myAdapter != null) {
            myAdapter.destroy();
        }
        myAdapter = null;

        super.destroy();
    }
}
