/*
 * Builds the explorer into a caller-supplied ViewGroup and takes every list of elements from the
 * ExplorerListener, so the listener must be set before inflate(), which lists both panes at once.
 * Colours, the filter and the cell size can be set before or after inflate: before, they are
 * stored and applied when the views are created; after, they are applied immediately. The tree and
 * grid methods do nothing until inflate has created their views. Every list passes through
 * filter(), which drops nulls and anything the ProjectFilter rejects. The grid's selection is one
 * shared field, set by a click and cleared whenever another folder is opened.
 */
package com.valrerix.enginestable.Utils.FileExplorer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrerix.enginestable.Activities.Editor.Utils.TreeList.AbsTreeInterface;
import com.valrerix.enginestable.Activities.Editor.Utils.TreeList.TreeElement;
import com.valrerix.enginestable.Activities.Editor.Utils.TreeList.TreeListView;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.FileExplorer.Adapters.ViewContentAdapterCallbacks;
import com.valrerix.enginestable.Utils.FileExplorer.Data.EElement;
import com.valrerix.enginestable.Utils.FileExplorer.Data.EFile;
import com.valrerix.enginestable.Utils.FileExplorer.Filter.AllowAllFilter;
import com.valrerix.enginestable.Utils.FileExplorer.Filter.ProjectFilter;
import com.valrerix.enginestable.Utils.FileExplorer.Holders.ViewContentHolder;
import com.valrerix.enginestable.Utils.FileExplorer.Listeners.ExplorerListener;

import java.util.LinkedList;
import java.util.List;

/**
 * Two-pane file explorer built inside a given view: a folder tree on the left (TreeListView) and a
 * grid with the content of the displayed folder on the right. What is listed comes from the
 * ExplorerListener, passed through the ProjectFilter; the events go back to the listener.
 */
public class FilesExplorer {

    /**
     * The constructor casts the given View, so it must be a ViewGroup or a ClassCastException is
     * thrown.
     */
    private final ViewGroup parent;
    private final Activity activity;
    private final LayoutInflater layoutInflater;

    private ExplorerListener explorerListener;
    /**
     * Never null: it starts as allow-all and the setter turns null back into allow-all.
     */
    private ProjectFilter projectFilter = new AllowAllFilter();

    /**
     * Null until set; inflate applies a panel colour only when it is not null.
     */
    private ColorINT leftPanelColor;
    private ColorINT rightPanelColor;
    private ColorINT selectedContentElementColor;
    /**
     * Zero or less keeps the grid at whatever span it has, because updateSpanCount returns early.
     */
    private int viewContentSize;

    /**
     * These stay null until inflate, and the methods below check them to decide whether to act.
     */
    private RecyclerView leftRecycler;
    private RecyclerView contentRecycler;
    private TreeListView treeListView;
    private ContentAdapter contentAdapter;

    /**
     * Null means the root content is displayed.
     */
    private EElement displayedFolder;
    /**
     * Compared by reference when rows are bound; openElement resets it to null.
     */
    private EElement selectedContent;

    public FilesExplorer(View parent, Activity activity) {
        this.parent = (ViewGroup) parent;
        this.activity = activity;
        this.layoutInflater = LayoutInflater.from(activity);
    }

    //region Configuration

    public void setExplorerListener(ExplorerListener explorerListener) {
        this.explorerListener = explorerListener;
    }

    public void setProjectFilter(ProjectFilter projectFilter) {
        this.projectFilter = projectFilter != null ? projectFilter : new AllowAllFilter();
    }

    public void setLeftPanelColor(ColorINT color) {
        this.leftPanelColor = color;
        // Takes effect at once if the panes exist; otherwise inflate applies the stored colour.
        if (leftRecycler != null) leftRecycler.setBackgroundColor(color.intColor);
    }

    public void setRightPanelColor(ColorINT color) {
        this.rightPanelColor = color;
        if (contentRecycler != null) contentRecycler.setBackgroundColor(color.intColor);
    }

    public void setSelectedContentElementColor(ColorINT color) {
        this.selectedContentElementColor = color;
        // Rebinds every visible cell so that the selected cell repaints with the new colour.
        if (contentAdapter != null) contentAdapter.notifyDataSetChanged();
    }

    /**
     * Width in pixels of one content cell; the grid fits as many columns as the pane allows.
     */
    public void setViewContentSize(int viewContentSize) {
        this.viewContentSize = viewContentSize;
        // With a grid 1000 px wide and a size of 240, the grid gets 1000 / 240 = 4 columns.
        updateSpanCount();
    }

    //endregion

    /**
     * Builds the panes inside the parent view and lists the tree root and the root content.
     */
    public void inflate() {
        // Inflated without attaching, then added with MATCH_PARENT in both directions so the
        // explorer fills the parent.
        View root = layoutInflater.inflate(R.layout.files_explorer, parent, false);
        parent.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        leftRecycler = root.findViewById(R.id.leftPanel);
        contentRecycler = root.findViewById(R.id.contentPanel);
        if (leftPanelColor != null) leftRecycler.setBackgroundColor(leftPanelColor.intColor);
        if (rightPanelColor != null) contentRecycler.setBackgroundColor(rightPanelColor.intColor);

        // Starts with one column, because the width is not known yet; the layout listener below
        // fixes the span once it is.
        contentRecycler.setLayoutManager(new GridLayoutManager(activity, 1));
        contentAdapter = new ContentAdapter(new ViewContentAdapterCallbacks() {
            @Override
            public void onClick(EElement element) {
                // The selection is stored before the rebind so that onBindViewHolder can highlight
                // the new cell, and the listener hears of it afterwards.
                selectedContent = element;
                contentAdapter.notifyDataSetChanged();
                explorerListener.onViewContentSelected(element);
            }

            @Override
            public void onLongClick(EElement element, View v) {
                explorerListener.onContentLongClick(element, v);
            }
        });
        contentRecycler.setAdapter(contentAdapter);
        contentRecycler.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only a change of width alters the column count, so a change of height alone
                // skips the recompute.
                if (right - left != oldRight - oldLeft) updateSpanCount();
            }
        });

        treeListView = new TreeListView(activity, leftRecycler, new AbsTreeInterface() {
            @Override
            public List<TreeElement> listRoot() {
                // Root rows get depth 0 and children get their parent's depth plus one; the casts
                // hold because toTree only holds EElements.
                return toTree(filter(explorerListener.listRootLeftPanel()), 0);
            }

            @Override
            public List<TreeElement> listChildren(TreeElement element) {
                return toTree(filter(explorerListener.listAtLeftPanel((EElement) element)), element.getDepth() + 1);
            }

            @Override
            public void onOpenCloseElement(TreeElement element, boolean open) {
                explorerListener.onOpenCloseLeftElement((EElement) element, open);
            }

            @Override
            public void onSelected(TreeElement element) {
                explorerListener.onLeftSelected((EElement) element);
            }

            @Override
            public void onLongClick(TreeElement element, View view) {
                explorerListener.onLeftLongClick((EElement) element, view);
            }
        });

        // Fills the grid with the root content; this calls the listener, so it must already be
        // set.
        setHomeViewContent();
    }

    //region Left panel

    /**
     * Replaces the tree with the given root elements.
     */
    public void setLeftElements(List<EElement> elements) {
        if (treeListView == null) return;
        // Sets depth 0 on the given elements themselves, because toTree changes them in place.
        treeListView.setElements(toTree(filter(elements), 0));
    }

    /**
     * Marks an element of the tree as selected, which also reports it as selected.
     */
    public void setSelectedLeftElement(EElement element) {
        if (treeListView == null || element == null) return;
        treeListView.setSelected(element);
    }

    /**
     * Opens the tree down a path relative to base (base + path is the full path) and selects the
     * deepest folder found. For example "Scripts/AI" with base "/p/" opens "/p/Scripts" and selects
     * "/p/Scripts/AI".
     */
    public void goTo(String path, String base) {
        if (treeListView == null || path == null) return;
        // A trailing slash on base is dropped so that each step adds exactly one "/": base "/p/"
        // becomes "/p", then "/p/Scripts".
        String current = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
        TreeElement found = null;
        for (String segment : path.split("/")) {
            // Empty pieces from leading, trailing or doubled slashes are skipped, so
            // "/Scripts//AI/" walks the same two steps as "Scripts/AI".
            if (segment.isEmpty()) continue;
            current = current + "/" + segment;
            // The parent is opened first, so its children are in the rows searched below.
            if (found != null) treeListView.requestOpen(found);
            TreeElement next = null;
            // Only the rows the tree holds right now are searched, which is why the parent must be
            // opened first.
            for (TreeElement element : treeListView.getElements()) {
                if (current.equals(element.path)) {
                    next = element;
                    break;
                }
            }
            // A missing segment ends the walk; the deepest folder matched so far is kept. If the
            // first segment is missing, nothing is selected.
            if (next == null) break;
            found = next;
        }
        if (found != null) {
            setSelectedLeftElement((EElement) found);
        }
    }

    //endregion

    //region Content panel

    /**
     * Shows the content of a folder in the grid; null shows the root content.
     */
    public void openElement(EElement folder) {
        // The state is updated even before inflate, but the listener is only asked for a list once
        // the grid exists.
        displayedFolder = folder;
        // Opening a folder clears the selection, so getSelectedFile returns null until the user
        // clicks again.
        selectedContent = null;
        if (contentAdapter == null) return;
        contentAdapter.setData(filter(explorerListener.listAtDisplayFolder(folder)));
    }

    public void setHomeViewContent() {
        openElement(null);
    }

    public EElement getDisplayedFolder() {
        return displayedFolder;
    }

    /**
     * Full path of the file selected in the grid, or null when no file is selected.
     */
    public String getSelectedFile() {
        if (selectedContent instanceof EFile) {
            // Only a file counts; a selected folder or any other element kind gives null.
            return selectedContent.path;
        }
        return null;
    }

    //endregion

    private List<EElement> filter(List<EElement> elements) {
        // Always returns a new list, empty when the input is null, so callers can rely on it not
        // being null.
        List<EElement> allowed = new LinkedList<>();
        if (elements == null) return allowed;
        for (EElement element : elements) {
            if (element != null && projectFilter.allowElement(element)) allowed.add(element);
        }
        return allowed;
    }

    private static List<TreeElement> toTree(List<EElement> elements, int depth) {
        List<TreeElement> list = new LinkedList<>();
        for (EElement element : elements) {
            // Writes the depth into each element and returns the same objects typed as
            // TreeElement, with no copies made.
            element.setDepth(depth);
            list.add(element);
        }
        return list;
    }

    private void updateSpanCount() {
        if (contentRecycler == null || viewContentSize <= 0) return;
        RecyclerView.LayoutManager manager = contentRecycler.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            int width = contentRecycler.getWidth();
            ((GridLayoutManager) manager).setSpanCount(Math.max(1, width / viewContentSize));
        }
    }

    /**
     * The grid rows: each element inflates its own holder by view type and draws its own icon.
     */
    private class ContentAdapter extends RecyclerView.Adapter<ViewContentHolder> {

        private final ViewContentAdapterCallbacks callbacks;
        private List<EElement> data = new LinkedList<>();

        ContentAdapter(ViewContentAdapterCallbacks callbacks) {
            this.callbacks = callbacks;
        }

        void setData(List<EElement> data) {
            // Holds the filtered list as given, with no copy made, and redraws the whole grid.
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            return data.get(position).getType();
        }

        @Override
        public ViewContentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The holder is built by the first element that has the requested view type; if none
            // matches, a plain content cell is inflated.
            for (EElement element : data) {
                if (element.getType() == viewType) {
                    return element.newViewContentHolder(activity, parent, layoutInflater);
                }
            }
            return new ViewContentHolder(layoutInflater.inflate(R.layout.file_explorer_content_view_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewContentHolder holder, int position) {
            final EElement element = data.get(position);
            Context context = activity;
            // Lets the element prepare the holder before the shared name, icon and background are
            // set on it.
            element.preBindOnViewContent(context, holder);

            boolean selected = element == selectedContent;
            if (holder.name != null) {
                String name = element.getDisplayName();
                holder.name.setText(name != null ? name : "");
                // The element supplies colour resource ids, one for selected and one for normal,
                // and they are resolved through the activity's resources.
                holder.name.setTextColor(context.getResources().getColor(selected ? element.getSelectedTextColor() : element.getTextColor()));
            }
            if (holder.icon != null && element.iconDrawer != null) {
                holder.icon.setVisibility(View.VISIBLE);
                element.iconDrawer.draw(context, holder.icon, element);
            } else if (holder.icon != null) {
                // INVISIBLE rather than GONE, so the cell keeps its layout when it has no icon.
                holder.icon.setVisibility(View.INVISIBLE);
            }
            if (holder.frameLayout != null) {
                if (selected && selectedContentElementColor != null) {
                    holder.frameLayout.setBackgroundColor(selectedContentElementColor.intColor);
                } else {
                    // Reset explicitly, because a recycled holder may still show the highlight of
                    // a cell that was selected earlier.
                    holder.frameLayout.setBackgroundColor(Color.TRANSPARENT);
                }
            }

            // Listeners are set again on every bind because holders are reused for other elements;
            // the final element is captured for the callbacks.
            View touch = holder.touchArea != null ? holder.touchArea : holder.root;
            touch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callbacks.onClick(element);
                }
            });
            touch.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    callbacks.onLongClick(element, v);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the filtered list that was last set, or zero before the first setData.
            return data.size();
        }
    }
}
