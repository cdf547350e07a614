/*
 * Base for the inspector's drawers: it holds four panel views, the activity and a layout inflater,
 * and renders lists of inspector entries into a given layout. The constructor hides every panel,
 * so a subclass's show() decides which ones become visible. showEntries picks an inflater call by
 * entry type, and component entries get a callback that either hands the whole list to an
 * EntriesListener or redraws the list into the same layout.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Drawers;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InspectorController;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.UpperCommunication;

import java.util.List;

public class Drawer {
    public LinearLayout topContent;
    public View scrollView;
    public LinearLayout scrollContent;
    public RecyclerView listView;
    public Activity context;
    public LayoutInflater layoutInflater;

    public Drawer(View scrollView, LinearLayout scrollContent, LinearLayout topContent, RecyclerView listView, Activity context, LayoutInflater layoutInflater) {
        this.topContent = topContent;
        this.scrollView = scrollView;
        this.scrollContent = scrollContent;
        this.listView = listView;
        this.context = context;
        this.layoutInflater = layoutInflater;

        // All four panels start hidden; each subclass's show() turns on only the panels it fills.
        scrollView.setVisibility(View.GONE);
        scrollContent.setVisibility(View.GONE);
        topContent.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    public void show() {
    }

    public void clear(boolean refresh) {
        // Only the top panel is emptied here; subclasses override this to also destroy what they
        // placed in the scroll content.
        topContent.removeAllViews();
    }

    public void refresh(int drawerId) {

    }

    public void reload(int drawerId){

    }

    public void refreshAll() {

    }

    /**
     * Shorthand that clears the destination first and passes no listener.
     */
    public void showEntries(List<InsEntry> entries, LinearLayout destination) {
        showEntries(entries, destination, true, null);
    }

    public void showEntries(List<InsEntry> entries, LinearLayout destination, boolean clearDestination) {
        showEntries(entries, destination, clearDestination, null);
    }

    public void showEntries(List<InsEntry> entries, LinearLayout destination, boolean clearDestination, EntriesListener listener) {
        // With clearDestination false the entries are appended after whatever the layout already
        // holds, which is how GameSettingsDrawer keeps its tab header above them.
        if (clearDestination)
            destination.removeAllViews();

        for (int i = 0; i < entries.size(); i++) {
            InsEntry entry = entries.get(i);
            if (entry.type == InsEntry.Type.Vector) {
                InspectorController.inflateVectorEntry(destination, layoutInflater, entry, 0, context);
                continue;
            }
            if (entry.type == InsEntry.Type.Component) {
                // A component entry can ask for a refresh: with no listener the same list is
                // redrawn into the same destination after clearing it, while with a listener the
                // caller decides how to rebuild.
                InspectorController.inflateComponentEntry(destination, layoutInflater, entry, 0, context, new UpperCommunication() {
                    @Override
                    public void refresh(int drawerId) {
                        if (listener != null)
                            listener.onRefresh(entries);
                         else
                            showEntries(entries, destination, true, listener);
                    }
                });
                continue;
            }

            // Any type other than Vector or Component goes through the generic inflater.
            InspectorController.inflateEntry(destination, layoutInflater, entry, 0, true, context);
        }
    }

}
