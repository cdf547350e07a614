package com.valrerix.enginestable.Activities.Editor.Utils.TreeList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrerix.enginestable.Activities.Editor.Utils.TreeList.Extras.ExtraEntry;
import com.valrerix.enginestable.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a TreeListView: its path or name, icon drawer, depth, children marker, open state and
 * the extra views drawn beside its name. TreeAdapter binds it and stores its holder here.
 */
public class TreeElement {

    public String path;
    public TreeIconDrawer iconDrawer;
    public DrawInterface drawInterface;
    public final TreeAdapterData adapterData = new TreeAdapterData();

    //Set by TreeAdapter on bind
    public AdapterToTreeElement adapterToTreeElement;
    public TreeViewHolder treeViewHolder;

    private int depth = 0;
    private boolean haveChildren = false;
    private final List<ExtraEntry> extras = new ArrayList<>();
    private final List<ExtraEntry> leftExtras = new ArrayList<>();

    public TreeElement(String path, TreeIconDrawer iconDrawer) {
        this.path = path;
        this.iconDrawer = iconDrawer;
    }

    /**
     * View type of the row; elements of one type share a holder layout.
     */
    public int getType() {
        return 0;
    }

    public TreeViewHolder newLeftHolder(Context context, ViewGroup parent, LayoutInflater layoutInflater) {
        return new TreeViewHolder(layoutInflater.inflate(R.layout.tree_list_view_default_item, parent, false));
    }

    /**
     * Called before the adapter fills the row; a recycled holder gets its icon shown again, since
     * an icon drawer of another row may have hidden it.
     */
    public void onBindOnLeftPanel(Context context, TreeViewHolder holder) {
        if (holder.icon != null) holder.icon.setVisibility(View.VISIBLE);
    }

    public String getDisplayName() {
        return path;
    }

    public boolean isSelected() {
        return adapterToTreeElement != null && adapterToTreeElement.getSelectedElement() == this;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public boolean isHaveChildren() {
        return haveChildren;
    }

    public void setHaveChildren(boolean haveChildren) {
        this.haveChildren = haveChildren;
    }

    public void addExtra(ExtraEntry extraEntry) {
        extras.add(extraEntry);
    }

    public void addLeftExtra(ExtraEntry extraEntry) {
        leftExtras.add(extraEntry);
    }

    public List<ExtraEntry> getExtrasList() {
        return extras;
    }

    public List<ExtraEntry> getLeftExtrasList() {
        return leftExtras;
    }
}
