/*
 * Keeps a tree flattened into one list shown by a RecyclerView, where the children of an opened
 * node sit directly after it. A TreeInterface supplies the nodes: listRoot gives the top level,
 * and listChildren fills a node when it opens. Adapter callbacks open, close or select nodes. Each
 * change splices the flat list and sends the matching adapter notifications. Nodes that are
 * flagged open but have no loaded children are opened automatically by checkOpens. The interface
 * must be set before create, and create must run before any method that uses the adapter.
 */
package com.valrerix.enginestable.Activities.Editor.Utils.TreeList;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class TreeListView {

    /**
     * Visible rows in display order; each change to this list is followed by a matching adapter
     * notification.
     */
    private List<TreeElement> elements = new LinkedList<>();
    private RecyclerView recyclerView;
    private TreeInterface treeInterface;
    private TreeAdapter adapter;
    private TreeElement selectedElement;

    public TreeListView(RecyclerView recyclerView){
        this.recyclerView = recyclerView;
    }

    public void setTreeInterface(TreeInterface treeInterface){
        this.treeInterface = treeInterface;
    }

    /**
     * Builds the list at once, unlike the one-argument constructor, which needs setTreeInterface
     * and then create.
     */
    public TreeListView(Activity activity, RecyclerView recyclerView, TreeInterface treeInterface){
        this.recyclerView = recyclerView;
        this.treeInterface = treeInterface;

        create(activity);
    }

    public void create(final Activity a){
        elements = treeInterface.listRoot();

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(a);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new TreeAdapter(elements, a, new TreeAdapterCallbacks() {
            @Override
            public void openCloseElement(TreeElement data) {
                if(data.adapterData.open){
                    closeElement(data);
                }else {
                    openElement(data);
                }
            }

            @Override
            public void onClick(TreeElement treeElement) {
                setSelected(treeElement);
            }

            @Override
            public void onLongClick(TreeElement treeElement, View view) {
                treeInterface.onLongClick(treeElement, view);
            }
        });
        recyclerView.setAdapter(adapter);

        // Root nodes that already come flagged open get their children loaded here.
        checkOpens();

        treeInterface.afterDraw();

    }


    /**
     * Opens one pending node at a time and rescans the whole flat list, because opening a node
     * inserts rows that may themselves be pending.
     */
    private void checkOpens(){
        TreeElement element = checkOpens(elements);
        if(element != null){
            openElement(element);
            checkOpens();
        }
    }

    /**
     * Returns the first node that has children and is flagged open but has no loaded children, or
     * null if there is none.
     */
    private TreeElement checkOpens(List<TreeElement> list){
        if(list == null || list.isEmpty()) return null;

        for (TreeElement element : list) {
            if(element.isHaveChildren()){
                if(element.adapterData.open){
                    if(element.adapterData.children == null || element.adapterData.children.isEmpty()){
                        return element;
                    }
                }
            }
        }

        return null;
    }

    public void setSelected(TreeElement selectedElement) {
        this.selectedElement = selectedElement;
        adapter.setSelected(selectedElement);
        treeInterface.onSelected(selectedElement);
    }

    public TreeElement getSelected() {
        return selectedElement;
    }

    /**
     * If the node is already open with loaded children, its visible subtree is removed first, so a
     * forced reopen reloads the children fresh.
     */
    private void openElement(TreeElement data) {
        if(data.adapterData.open){
            if(data.adapterData.children != null && !data.adapterData.children.isEmpty()){

                TreeElement first = data.adapterData.children.get(0);
                int position = elements.indexOf(first);
                int sizeBefore = elements.size();
                HierarchySolver.removeHierarchy(data, elements);
                int sizeAfter = elements.size();

                int sizeRemoved = sizeBefore-sizeAfter;

                if(position >= 0 && sizeRemoved > 0){
                    adapter.notifyItemRangeRemoved(position, sizeRemoved);
                }else{
                    adapter.notifyItemRemoved(position);
                }
            }
        }

        List<TreeElement> children = treeInterface.listChildren(data);
        data.adapterData.children = children;

        // A node with no children is kept closed, so it never shows as open with nothing under it.
        if(children == null || children.isEmpty()) {
            data.adapterData.open = false;
            return;
        }

        data.adapterData.open = true;

        int position = elements.indexOf(data);

        // Children go right after the node; for example, a node at index 3 with two children puts
        // them at 4 and 5 and notifies a range of 2 from 4.
        elements.addAll(position + 1, children) ;

        adapter.notifyItemRangeInserted(position + 1, children.size());
        adapter.notifyItemChanged(elements.indexOf(data));
        treeInterface.onOpenCloseElement(data, true);

        // Only the new children are scanned. Each opened child stops matching, because its
        // children are now loaded or it was reset to closed, so the loop ends.
        TreeElement current = checkOpens(children);
        while (current != null){
            openElement(current);
            current = checkOpens(children);
        }

        treeInterface.afterDraw();
    }

    private void closeElement(TreeElement data) {
        if(data.adapterData.children != null && !data.adapterData.children.isEmpty()) {

            // A single child without children of its own is removed directly
            if(data.adapterData.children.size() == 1 && (data.adapterData.children.get(0).adapterData.children == null || data.adapterData.children.get(0).adapterData.children.isEmpty())) {
                TreeElement first = data.adapterData.children.get(0);
                int position = elements.indexOf(first);
                elements.remove(first);
                adapter.notifyItemRemoved(position);
            }else{
                // Nested rows are removed through removeHierarchy, and the removed count is the
                // size difference; for example, 7 rows before and 3 after gives a range of 4
                // starting at the first child.
                TreeElement first = data.adapterData.children.get(0);
                int position = elements.indexOf(first);
                int sizeBefore = elements.size();
                HierarchySolver.removeHierarchy(data, elements);
                int sizeAfter = elements.size();

                int sizeRemoved = sizeBefore-sizeAfter;

                if(position >= 0 && sizeRemoved > 0){
                    adapter.notifyItemRangeRemoved(position, sizeRemoved);
                }else{
                    adapter.notifyItemRemoved(position);
                }
            }

            // Clearing children makes the next open ask listChildren again.
            data.adapterData.children = null;
        }

        data.adapterData.open = false;
        adapter.notifyItemChanged(elements.indexOf(data));
        treeInterface.onOpenCloseElement(data, false);

        treeInterface.afterDraw();
    }

    public void requestOpen(TreeElement data){
        requestOpen(data, false);
    }
    /**
     * force reopens even an already open node, which reloads its children.
     */
    public void requestOpen(TreeElement data, boolean force){
        if(force || !data.adapterData.open)
            openElement(data);
    }

    public void requestClose(TreeElement data){
        requestClose(data, false);
    }
    /**
     * force runs closeElement even when the node is not flagged open.
     */
    public void requestClose(TreeElement data, boolean force){
        if(force || data.adapterData.open)
            closeElement(data);
    }



    //Reloading
    public void reloadAll(){
        elements = treeInterface.listRoot();
        adapter.setData(elements, true);
        checkOpens();

        treeInterface.afterDraw();
    }

    public void setElements(List<TreeElement> elements){
        Objects.requireNonNull(elements, "elements can't be null");

        this.elements = elements;
        adapter.setData(elements, true);
        checkOpens();

        treeInterface.afterDraw();
    }

    /**
     * The element is appended at the very end, after any open subtree of the last row.
     */
    public void addElement(TreeElement treeElement){
        elements.add(treeElement);
        adapter.notifyItemInserted(elements.size()-1);
        checkOpens();

        treeInterface.afterDraw();
    }

    public void refreshElement(TreeElement element){
        int pos = elements.indexOf(element);
        if(pos >= 0) {
            adapter.notifyItemChanged(pos);
            checkOpens();

            treeInterface.afterDraw();
        }
    }

    /**
     * An open element's visible subtree is removed first, and then the element's own rows, each
     * with its own removal notice.
     */
    public void removeElement(TreeElement element){
        if(element.adapterData.open && element.adapterData.children != null && !element.adapterData.children.isEmpty()){
            int position = elements.indexOf(element.adapterData.children.get(0));
            int sizeBefore = elements.size();
            HierarchySolver.removeHierarchy(element, elements);
            int sizeRemoved = sizeBefore-elements.size();
            if(position >= 0 && sizeRemoved > 0){
                adapter.notifyItemRangeRemoved(position, sizeRemoved);
            }
        }

        boolean found = true;

        // contains and indexOf compare with equals, so this loop removes every row equal to the
        // element, not just the first one.
        while (found){
            found = false;
            if(elements.contains(element)) {
                found = true;
                int pos = elements.indexOf(element);
                elements.remove(pos);
                adapter.notifyItemRemoved(pos);
            }
        }
        checkOpens();

        treeInterface.afterDraw();
    }

    /**
     * Returns the held list itself, so any outside change must be followed by adapter
     * notifications.
     */
    public List<TreeElement> getElements() {
        return elements;
    }
}
