/*
 * A folder entry for the explorer, built from just a name and absolute path, using the same tree
 * and content layouts as FileElement.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Files;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.valrerix.enginestable.Activities.Editor.Utils.TreeList.TreeViewHolder;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.FileExplorer.Data.EFolder;
import com.valrerix.enginestable.Utils.FileExplorer.Holders.ViewContentHolder;

public class FolderElement extends EFolder {

    public FolderElement(String name, String path) {
        super(name, path);
    }

    @Override
    public TreeViewHolder newLeftHolder(Context context, ViewGroup parent, LayoutInflater layoutInflater) {
        // Inflated with attachToRoot false, so the view gets parent's layout params but is not
        // added to it.
        return new TreeViewHolder(layoutInflater.inflate(R.layout.tree_list_view_default_item, parent, false));
    }

    @Override
    public ViewContentHolder newViewContentHolder(Context context, ViewGroup parent, LayoutInflater layoutInflater) {
        return new ViewContentHolder(layoutInflater.inflate(R.layout.editor3d_panel_files_content_view_item, parent, false));
    }
}
