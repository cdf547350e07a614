/*
 * Shows a project's file tree as a flat, indented RecyclerView list. When its view is created, the
 * fragment registers a listener with FilesVisualizerCore. On each push it rebuilds
 * nonParentObjects depth-first, listing each entry followed by the subtrees of its open folders,
 * and hands that list to FilesVisualizerAdapter. A tap on a row's arrow calls openClose, which
 * splices a folder's visible descendants into the list right after it or removes them, and
 * notifies only that range. onDestroyView unregisters the listener only while it is still this
 * fragment's own.
 */
package com.valrerix.enginestable.AttachFragments.FilesVisualizer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrerix.enginestable.Activities.Editor.Panels.Files.Callbacks;
import com.valrerix.enginestable.AttachFragments.FolderSelector.FragmentListener;
import com.valrerix.enginestable.Core.Components.ProjectController.PFOptions;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.ProjectFile.PFile;

import java.util.LinkedList;
import java.util.List;

public class FilesVisualizerFragment extends Fragment {
    private Context context;
    private RecyclerView recyclerView;
    private FilesVisualizerAdapter adapter;
    private LinearLayout options;
    private OptionsChangedListener optionsChangedListener;
    private FragmentListener fragmentListener;
    private List<PFile> nonParentObjects;

    /**
     * Saved before the list is replaced and restored afterwards, so a rebuild keeps the current
     * position.
     */
    int lastScroll = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pfile_fragment, container, false);
        createView(v);
        return v;
    }

    private void createView(View v) {
        context = getContext();

        recyclerView = v.findViewById(R.id.recycler);

        // Every push from FilesVisualizerCore rebuilds the whole flat list and then rebinds it.
        fragmentListener = new FragmentListener() {
            @Override
            public void setFolders(List<PFile> folders) {
                FilesVisualizerFragment.this.generateNonParental(folders);
                FilesVisualizerFragment.this.setList();
            }
        };
        FilesVisualizerCore.fragmentListener = fragmentListener;

        // Picks up folders that were shown before this view existed.
        if(FilesVisualizerCore.folders != null && FilesVisualizerCore.folders.size() > 0) {
            this.generateNonParental(FilesVisualizerCore.folders);
            this.setList();
        }
    }

    /**
     * Collects pFile and its open descendants only when pFile is open; for a closed pFile the list
     * is empty and destroy just triggers a full refresh.
     */
    private void removeObj(PFile pFile) {
        if (nonParentObjects.contains(pFile)) {
            List<PFile> childs = new LinkedList<>();
            if (pFile.getSettings().open) {
                childs.add(pFile);
                childs.addAll(addOpenChilds(pFile));
            }
            destroy(childs);

        }
    }

    /**
     * Returns only open descendants in depth-first order; a closed child and everything under it
     * are left out.
     */
    private List<PFile> addOpenChilds(PFile father) {
        List<PFile> childs = new LinkedList<>();
        for (PFile gameObject : father.getFiles()) {
            if (gameObject.getSettings().open) {
                childs.add(gameObject);
                childs.addAll(addOpenChilds(gameObject));
            }
        }
        return childs;
    }

    private void createObj(PFile object) {
        if(object == null)
            return;
        nonParentObjects.add(object);
        adapter.notifyItemInserted(nonParentObjects.size()-1);
    }

    /**
     * Places object directly after parent; nothing is added when parent is not in the visible
     * list.
     */
    private void createObj(PFile object, PFile parent) {
        if(parent == null){
            createObj(object);
            return;
        }

            if (nonParentObjects.contains(parent)) {
                int index = nonParentObjects.indexOf(parent);
                nonParentObjects.add(index + 1, object);
                adapter.notifyItemInserted(nonParentObjects.size()-1);
                adapter.notifyItemChanged(index);
            }
    }

    /**
     * The first call creates the layout manager and adapter; later calls give the existing adapter
     * the rebuilt list and restore the saved scroll.
     */
    private void setList() {

        if(recyclerView != null) {
            try {
                lastScroll = recyclerView.getScrollY();
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }

        if(adapter == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(context) {
                @Override
                public boolean supportsPredictiveItemAnimations() {
                    return false;
                }
            };
            recyclerView.setLayoutManager(layoutManager);
            adapter = new FilesVisualizerAdapter(context, getParentFragmentManager(), nonParentObjects, new Callbacks() {
                @Override
                public void openClose(PFile pFile) {
                    if(pFile == null) return;
                    if (pFile.getSettings().open) {
                        removeAllChilds(pFile,0);
                    } else {
                        openAllChilds(pFile,0);
                    }
                    // The flag is flipped after the list edit, so the parent row rebound by that
                    // edit's notifyChanged shows the new arrow.
                    pFile.getSettings().open = !pFile.getSettings().open;
                }

                @Override
                public void destroy(int pos) {
                    FilesVisualizerFragment.this.destroy(pos);
                }

                @Override
                public void select(PFile pFile) {

                }

                @Override
                public boolean openFile(PFile pFile) {
                    return false;
                }

                @Override
                public void refresh() {

                }
            });
            recyclerView.setAdapter(adapter);
        }else{
            adapter.setObjects(nonParentObjects);
            recyclerView.setScrollY(lastScroll);
        }
    }

    /**
     * For an open object it counts every row below it that is visible and marks that range
     * changed; a closed object refreshes only its own row.
     */
    private void refreshObject(GameObject gameObject){
        if(nonParentObjects.contains(gameObject)) {
            int index = nonParentObjects.indexOf(gameObject);

            if(gameObject.getEditor().isOpen()) {
                int qtd = 0;
                for (GameObject go : gameObject.getChildren()) {
                    qtd++;
                    qtd += addOpenChildQuantity(go);
                }

                notifyChangedRange(index, qtd);
            }else
                notifyChanged(index);
        }
    }

    /**
     * Counts visible descendants: an open father with two children, one of them open with three
     * children, gives 2 + 3 = 5. A null or closed father counts 0.
     */
    private int addOpenChildQuantity(GameObject father){

        int qtd = 0;
        if(father != null && father.getEditor().isOpen()) {
            for (GameObject go : father.getChildren()) {
                qtd++;
                qtd += addOpenChildQuantity(go);
            }
        }

        return qtd;
    }

    /**
     * The same list instance is reused so the adapter's reference stays valid; null input yields
     * an empty list. Example: roots A (open, children B, C) and D give A, B, C, D.
     */
    private void generateNonParental(List<PFile> pFiles){
        if(nonParentObjects == null){
            nonParentObjects = new LinkedList<>();
        }else
            nonParentObjects.clear();

        if(pFiles == null)
            pFiles = new LinkedList<>();
        for(PFile pFile : pFiles){
            nonParentObjects.add(pFile);

            if(pFile.getSettings().open){
                getChilds(pFile);
            }
        }
    }

    /**
     * Appends every child of an open folder, but descends only into children that are themselves
     * open.
     */
    private void getChilds(PFile object){
        for(PFile pFile : object.getFiles()){
            nonParentObjects.add(pFile);

            if(pFile.getSettings().open)
                getChilds(pFile);
        }
    }

    /**
     * Removes entries one by one without per-row notifications, then does a single full refresh.
     */
    private void destroy(List<PFile> pFiles){
        for(PFile pFile : pFiles){
            if(nonParentObjects.contains(pFile)){
                destroy(pFile, false);
            }
        }

        notifyAllAdapter();
    }

    /**
     * The caller must make sure pFile is in the list, because removal uses its current index.
     */
    private void destroy(PFile pFile, boolean callNotifyItemRemoved){
        int position = nonParentObjects.indexOf(pFile);
        nonParentObjects.remove(position);
        setObjectsToAdapter(nonParentObjects);
        if(callNotifyItemRemoved)
            notifyRemoved(position);
    }
    private void destroy(int position){
        if(nonParentObjects.size() > position) {
            nonParentObjects.remove(position);

            notifyRemoved(nonParentObjects, position);
        }
    }
    /**
     * Removes each visible child and, recursively, that child's visible descendants, returning the
     * number of rows removed. Because the descendants sit contiguously after the parent, one range
     * starting at the first child covers them. Example: A at 3 with B and an open C holding D
     * removes rows 4..6, so qtd is 3 and the range is (4, 3).
     */
    private int removeAllChilds(PFile pFile, int actualIndex){
        int qtd = 0;
        int ni = 0;
        for(int a = 0; a < pFile.getFiles().size(); a++) {
            PFile children = pFile.getFiles().get(a);
            if (children != null && this.nonParentObjects.contains(children)) {
                int index = this.nonParentObjects.indexOf(children);
                this.nonParentObjects.remove(children);
                qtd++;
                if (a == 0) ni = index;
                qtd += removeAllChilds(children, actualIndex + 1);
            }
            // Every child is marked closed whether or not it was shown, so reopening the parent
            // shows only one level.
            children.getSettings().open = false;
        }

        // Only the outermost call notifies, then rebinds the parent row so its arrow updates.
        if(actualIndex == 0) {
            notifyRemoved(this.nonParentObjects, ni, qtd);
            if(nonParentObjects.contains(pFile))
                notifyChanged(nonParentObjects.indexOf(pFile));
        }
        return qtd;
    }

    /**
     * Inserts each child after the rows inserted before it and recurses into open children,
     * returning the insert count. Only the outermost call notifies. If pFile is not in the list,
     * insertion starts at 0.
     */
    private int openAllChilds(PFile pFile, int actualIndex){
        // Example: A at 3 with B and an open C holding D puts B at 4 and C at 5. The recursion
        // into C starts at 6 and inserts D there, returning 1, so qtd is 3 and rows 4..6 are
        // reported.
        int value;
        if(nonParentObjects.contains(pFile))
            value = nonParentObjects.indexOf(pFile) + 1;
        else
            value = 0;

        int qtd = 0;
        for(int a = 0; a < pFile.getFiles().size(); a++) {
            PFile children = pFile.getFiles().get(a);
            if(children != null) {
                if (!this.nonParentObjects.contains(children)) {
                    this.nonParentObjects.add(value + qtd, children);
                    qtd++;
                }

                if (children.getSettings().open) {
                    qtd += openAllChilds(children, actualIndex + 1);
                }
            }
        }

        if(actualIndex == 0) {
            notifyInserted(nonParentObjects, value, qtd);
            if(nonParentObjects.contains(pFile)) {
                int ndx = nonParentObjects.indexOf(pFile);
                notifyChanged(ndx);
            }
        }
        return qtd;
    }

    /**
     * Gives the adapter the edited list without a full refresh, then reports only the inserted
     * range; level is the row count.
     */
    private void notifyInserted(List<PFile> pFiles, int index, int level){
        adapter.setObjects(pFiles, false);
        adapter.notifyItemRangeInserted(index, level);
    }

    private void notifyRemoved(List<PFile> pFiles, int position, int level){
        adapter.setObjects(pFiles, false);
        adapter.notifyItemRangeRemoved(position, level);
    }
    private void notifyRemoved(List<PFile> pFiles, int position){
        adapter.setObjects(pFiles, false);
        adapter.notifyItemRemoved(position);
    }
    /**
     * Relies on the adapter already holding the edited list, as destroy(PFile, boolean) sets it
     * first.
     */
    private void notifyRemoved(int position){
        adapter.notifyItemRemoved(position);
    }

    private void notifyChanged(int position){
        adapter.notifyItemChanged(position);
    }

    private void notifyChangedRange(int position, int length){
        adapter.notifyItemRangeChanged(position, length);
    }

    private void setObjectsToAdapter(List<PFile> pFiles){
        adapter.setObjects(pFiles, false);
    }
    private void notifyAllAdapter(){
        adapter.notifyDataSetChanged();
    }

    /**
     * The identity check keeps a newer fragment's listener from being cleared when an older view
     * is torn down after it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(FilesVisualizerCore.fragmentListener == fragmentListener)
            FilesVisualizerCore.fragmentListener = null;
        adapter = null;
    }

    private interface OptionsChangedListener{
        void onChanged(PFOptions options);
    }
}
