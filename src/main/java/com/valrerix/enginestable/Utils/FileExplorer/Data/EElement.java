/*
 * Base entry of the file explorer: a tree element that can also build and prepare its own row in
 * the content view. Subclasses override the holder factory, the pre-bind hook and the type, so one
 * adapter can mix different kinds of rows. Ordinary entries inflate the default content item and
 * report type 0. The class also supplies the tree row layout and the text colors for the normal
 * and selected states.
 */
package com.valrerix.enginestable.Utils.FileExplorer.Data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.valrerix.enginestable.Activities.Editor.Utils.TreeList.TreeElement;
import com.valrerix.enginestable.Activities.Editor.Utils.TreeList.TreeIconDrawer;
import com.valrerix.enginestable.Activities.Editor.Utils.TreeList.TreeViewHolder;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.FileExplorer.Holders.ViewContentHolder;

public class EElement extends TreeElement {

    public EElement(String path, TreeIconDrawer iconDrawer) {
        super(path, iconDrawer);
    }

    @Override
    public TreeViewHolder newLeftHolder(Context context, ViewGroup parent, LayoutInflater layoutInflater) {

        return new TreeViewHolder(layoutInflater.inflate(R.layout.tree_list_view_default_item, parent, false));

    }

    /**
     * Returns a color resource id, not a resolved color, so callers must resolve it through a
     * context.
     */
    public int getTextColor() {

        return R.color.editor3d_v2_high_text_color;

    }

    public int getSelectedTextColor() {

        return R.color.mp_back;

    }

    public ViewContentHolder newViewContentHolder(Context context, ViewGroup parent, LayoutInflater layoutInflater) {

        return new ViewContentHolder(layoutInflater.inflate(R.layout.file_explorer_content_view_item, parent, false));

    }

    /**
     * Hook for subclasses to prepare a content row; it does nothing here, while ADElement loads
     * its ad in it.
     */
    public void preBindOnViewContent(Context context, ViewContentHolder viewContentHolder) { }

    @Override
    public int getType() {

        return 0;

    }
}
