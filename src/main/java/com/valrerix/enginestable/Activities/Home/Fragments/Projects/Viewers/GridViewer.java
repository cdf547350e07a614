/*
 * Base class for the grid viewers that holds the context, activity, grid, shared popup dialog and
 * editor callback. Its list hooks do nothing until a subclass overrides them. destroy nulls every
 * held reference, so a viewer is not usable after that call.
 */
package com.valrerix.enginestable.Activities.Home.Fragments.Projects.Viewers;

import android.app.Activity;
import android.content.Context;

import com.valrerix.enginestable.Activities.UtilsClasses.PopupDialog.PopupDialog;
import com.valrerix.enginestable.Utils.XmlElements.ExpandableHeightGridView;

import java.util.List;

public class GridViewer {

    public ViewerListener listener;
    public PopupDialog popupDialog;
    public ExpandableHeightGridView gridView;
    public Context context;
    public Activity activity;

    public GridViewer(Context context, Activity activity, ExpandableHeightGridView gridView, PopupDialog popupDialog, ViewerListener listener) {
        this.context = context;
        this.activity = activity;
        this.gridView = gridView;
        this.listener = listener;
        this.popupDialog = popupDialog;
    }

    public void setList(boolean show) {}

    public void deleteList() {}

    public void updateList(List<Object> objects) {}

    public void addItem(Object item) {}

    public void init(boolean show) {}

    public void destroy() {
        this.context = null;
        this.activity = null;
        this.listener = null;
        this.popupDialog = null;
        this.gridView = null;
    }
}
