/*
 * Shows one material's inspector entries in the scroll panel. The entry list is obtained from the
 * material on first display and then cached. When the material signals a refresh, the drawer
 * destroys the cached entries, clears the panel and builds them again.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Drawers;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InspectorAdapter;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.Material.MaterialInspectorCallbacks;

import java.util.List;

public class MaterialDrawer extends Drawer {
    public InspectorAdapter adapter;
    private Material material;

    List<InsEntry> entries = null;

    public MaterialDrawer(Material material, View scrollView, LinearLayout scrollContent, LinearLayout topContent, RecyclerView listView, Activity context, LayoutInflater layoutInflater) {
        super(scrollView, scrollContent, topContent, listView, context, layoutInflater);
        this.material = material;
    }

    @Override
    public void show() {
        super.show();
        // There is no try/catch here, so exceptions from building the entries reach the caller of
        // show().
        work();
    }

    private void work() {
        if (material != null)
            workMaterialEntries();
        else {
            // A null material only produces a toast; no panel is made visible.
            Toast.makeText(context, "Failed to load material", Toast.LENGTH_SHORT).show();
        }
    }

    private void workMaterialEntries() {
        scrollView.setVisibility(View.VISIBLE);
        scrollContent.setVisibility(View.VISIBLE);
        topContent.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);

        // Entries are built once and reused until the drawer is cleared. The callback lets the material request
        // a full rebuild.
        if (entries == null)
            entries = material.getInspectorEntries(context, new MaterialInspectorCallbacks() {
                @Override
                public void refresh() {
                    // This calls the private no-argument clear, not clear(boolean), so the top
                    // panel is left untouched; afterwards entries is null and the next line
                    // rebuilds them.
                    MaterialDrawer.this.clear();
                    workMaterialEntries();
                }
            });

        // This overload clears scrollContent before adding, so repeated calls do not duplicate
        // entries.
        showEntries(entries, scrollContent);
    }

    private void clear() {
        // When an adapter has been set, its items are cleared and the change is reported, with any
        // failure printed.
        if (adapter != null) {
            adapter.clear();
            try {
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Entries are only built once the drawer has been shown with a material
        if (entries != null) {
            for (int i = 0; i < entries.size(); i++) {
                InsEntry entry = entries.get(i);
                if (entry != null)
                    entry.destroy();
            }
            entries = null;
        }

        scrollContent.removeAllViews();
    }

    @Override
    public void clear(boolean refresh) {
        // The base class empties the top panel first; the private clear then destroys the entries
        // and empties the scroll panel.
        super.clear(refresh);
        clear();
    }
}
